/*
 * Presents a bottom sheet dialog listing the roles in TkAppUIUtils.identityBeanList and reports
 * the one tapped. onActivityCreated makes the dialog window transparent, full width, pinned to the
 * bottom and dimmed behind. onCreateView inflates the content, and initView wires the close button
 * and the role list. The inner RoleAdapter highlights one row by index, and setDefaultRole turns a
 * role value into that index. A tap updates the highlight, stores the role, notifies the listener
 * and closes the dialog.
 */
package com.velmeren.plus.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelix.adapter.BaseRecyclerViewAdapter;
import com.velmeren.plus.R;
import com.velmeren.plus.ui.bean.IdentityBean;
import com.velmeren.plus.util.TkAppUIUtils;

import java.util.List;

/**
 * 文件说明：角色选择弹框
 */
public class TkAppRoleDialog extends DialogFragment {
    private View view;
    /**
     * Holds a role value, not a list index. It is 0 until setDefaultRole or a tap sets it.
     */
    private int role;
    private RoleAdapter roleAdapter;
    public OnSelectedListener onSelectedListener;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置背景透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置宽度、位置和背景暗度
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.5f;
        getDialog().getWindow().setAttributes(lp);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.tkapp_identity_selected, container);
        initView();
        return view;
    }

    private void initView() {
        view.findViewById(R.id.ivClose).setOnClickListener(view -> dismiss());
        RecyclerView rvRoleList = view.findViewById(R.id.rvRoleList);
        rvRoleList.setLayoutManager(new LinearLayoutManager(getContext()));
        roleAdapter = new RoleAdapter(getContext(), TkAppUIUtils.identityBeanList, R.layout.tkapp_item_role);
        // Re-applies the stored role now that the adapter exists, because a setDefaultRole call
        // made before the view was created only saved the value.
        setDefaultRole(role);

        rvRoleList.setAdapter(roleAdapter);

        roleAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            roleAdapter.setSelectPosotion(position);
            role = TkAppUIUtils.identityBeanList.get(position).getUserrole();
            adapter.notifyDataSetChanged();
            // onSelectedListener is called without a null check, so it must be set before any row
            // can be tapped. It receives the row index as its first argument.
            onSelectedListener.onSelectedClick(position, TkAppUIUtils.identityBeanList.get(position));
            dismiss();
        });
    }

    public interface OnSelectedListener {
        void onSelectedClick(int type, IdentityBean bean);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void setDefaultRole(int role) {
        this.role = role;
        if (roleAdapter != null) {
            // Looks for the first bean whose userrole equals role. If none matches, the previous
            // highlight stays.
            for (int i = 0; i < TkAppUIUtils.identityBeanList.size(); i++) {
                if (TkAppUIUtils.identityBeanList.get(i).getUserrole() == role) {
                    roleAdapter.setSelectPosotion(i);
                    break;
                }
            }
        }
    }

    private class RoleAdapter extends BaseRecyclerViewAdapter<IdentityBean> {
        /**
         * Index of the highlighted row. It starts at 1, so the second row is highlighted until
         * setDefaultRole finds a match or a row is tapped.
         */
        private int selectPosotion = 1;

        public RoleAdapter(Context context, List<IdentityBean> mDatas, int layoutId) {
            super(context, mDatas, layoutId);

            this.setNeedScaleView(false);
        }

        public void setSelectPosotion(int posotion) {
            selectPosotion = posotion;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        protected void onBindData(RecyclerViewHolder viewHolder, IdentityBean itemData, int position) {
            viewHolder.getTextView(R.id.tvRole).setText(itemData.getName());
            // Every bind sets both the background and the text color, because recycled holders
            // keep the styling of the row they last showed.
            if (selectPosotion == position) {
                viewHolder.getTextView(R.id.tvRole).setBackgroundResource(R.drawable.tkapp_btn_join_room_click);
                viewHolder.getTextView(R.id.tvRole).setTextColor(Color.WHITE);
            } else {
                viewHolder.getTextView(R.id.tvRole).setBackgroundResource(R.drawable.tkapp_rounded_edittext);
                viewHolder.getTextView(R.id.tvRole).setTextColor(mContext.getColor(R.color.tkapp_232325));
            }
        }
    }
}
