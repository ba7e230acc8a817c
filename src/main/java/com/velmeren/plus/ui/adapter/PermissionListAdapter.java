/*
 * Shows a list of PermissionBean rows, each with a name and a description, and hands row taps to a
 * subclass. Each row is inflated from permission_list_adapter, and MyRecyclerHolder looks up its
 * three views once. onBindViewHolder then fills them from userList at the given position. A
 * subclass must supply itemClick, which receives the bound index.
 */
package com.velmeren.plus.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velmeren.plus.R;
import com.velmeren.plus.ui.bean.PermissionBean;

import java.util.List;

/**
 * 文件说明：用户管理列表界面适配器
 */
public abstract class PermissionListAdapter extends RecyclerView.Adapter<PermissionListAdapter.MyRecyclerHolder> {


    public Context context;
    private View view;

    //列表内容
    public List<PermissionBean> userList;

    public PermissionListAdapter(Context context, List<PermissionBean> userList) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so later edits to it show only after
        // the caller notifies the adapter. It must not be null, because getItemCount reads its
        // size.
        this.userList = userList;
    }


    @NonNull
    @Override
    public MyRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.permission_list_adapter, parent, false);
        return new MyRecyclerHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyRecyclerHolder holder, @SuppressLint("RecyclerView") final int position) {

        PermissionBean permissionBean = userList.get(position);
        holder.permission_name_tv.setText(permissionBean.getPermissionName());
        holder.permission_des_tv.setText(permissionBean.getPermissionDes());
        // A tap anywhere on the row's root layout goes to itemClick with the position captured
        // when the row was bound.
        holder.permission_cl.setOnClickListener(v -> {
            itemClick(position);
        });

    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public class MyRecyclerHolder extends RecyclerView.ViewHolder {
        //根布局
        ConstraintLayout permission_cl;
        //权限名称
        TextView permission_name_tv;
        //描述
        TextView permission_des_tv;

        public MyRecyclerHolder(@NonNull View view) {
            super(view);

            permission_cl = view.findViewById(R.id.permission_cl);
            permission_name_tv = view.findViewById(R.id.permission_name_tv);
            permission_des_tv = view.findViewById(R.id.permission_des_tv);

        }
    }

    /**
     * 列表Item点击
     */
    protected abstract void itemClick(int position);


}
