/*
 * Feeds an ExpandableListView from a flat list of TaskBean where showType decides each entry's
 * role: a non-zero value makes a section heading with no children, zero makes a task row whose
 * children are its ChildTaskBean items. getGroupType, getChildrenCount and getGroupView all apply
 * the same showType test, which keeps them consistent. Child rows carry an action button whose two
 * tags, together with the listener passed in from the page, are how a click is handled outside the
 * adapter.
 */
package com.app.wantoutiao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.infor.ChildTaskBean;
import com.app.wantoutiao.bean.infor.TaskBean;

import java.util.List;

/**
 * @Description 任务中心的任务列表
 * 分组是任务（showType 1/2/3 的是"新手任务""日常任务""更多任务"分组标题），展开后是子任务及其按钮；
 * 按钮的 tag_first 表示要做的事（填邀请码、收徒、去阅读、打开链接），链接任务的 tag_secong 是子任务，点击交给页面处理
 */
public class TaskAdapter extends BaseExpandableListAdapter {
    /**
     * Two group types let the list recycle heading rows and task rows separately; both values must
     * stay below getGroupTypeCount.
     */
    private static final int GROUP_TYPE_TITLE = 0;
    private static final int GROUP_TYPE_TASK = 1;

    /** 子任务类型：填写邀请码 */
    private static final String CHILD_TYPE_INVITE_CODE = "1";
    /** 子任务类型：收徒 */
    private static final String CHILD_TYPE_APPRENTICE = "2";
    /** 子任务类型：阅读资讯 */
    private static final String CHILD_TYPE_READ = "3";

    private List<TaskBean> tasks;
    /**
     * Shared click handler set on every active child button; the adapter itself never calls it.
     */
    private View.OnClickListener listener;
    private LayoutInflater inflater;

    public TaskAdapter(Context context, List<TaskBean> tasks, View.OnClickListener listener) {
        this.tasks = tasks;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        TaskBean task = tasks.get(groupPosition);
        // Only showType 0 entries expand; headings, null entries and a null child list all report
        // zero children.
        if (task == null || task.getShowType() != 0 || task.getChildList() == null) {
            return 0;
        }
        return task.getChildList().size();
    }

    @Override
    public TaskBean getGroup(int groupPosition) {
        return tasks.get(groupPosition);
    }

    @Override
    public ChildTaskBean getChild(int groupPosition, int childPosition) {
        return tasks.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        TaskBean task = tasks.get(groupPosition);
        // A null entry is treated as a task row, so getGroupView binds no title or reward and
        // shows no state label for it.
        return task != null && task.getShowType() != 0 ? GROUP_TYPE_TITLE : GROUP_TYPE_TASK;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TaskBean task = tasks.get(groupPosition);
        // The heading branch can call task.getShowType() because getGroupType returns the heading
        // type only for a non-null task.
        if (getGroupType(groupPosition) == GROUP_TYPE_TITLE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_task_section, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_task_section)).setText(getSectionTitle(task.getShowType()));
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_task_group, parent, false);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_task_title);
        TextView rewardView = (TextView) convertView.findViewById(R.id.tv_task_reward);
        TextView stateView = (TextView) convertView.findViewById(R.id.tv_task_state);
        if (task != null) {
            titleView.setText(task.getTaskTitle());
            rewardView.setText(task.getTaskReward());
        }
        // The 收起/展开 label appears only when the group has children, and follows the isExpanded
        // value passed in on each redraw.
        if (getChildrenCount(groupPosition) > 0) {
            stateView.setVisibility(View.VISIBLE);
            stateView.setText(isExpanded ? "收起" : "展开");
        } else {
            stateView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private String getSectionTitle(int showType) {
        switch (showType) {
            case 1:
                return "新手任务";
            case 2:
                return "日常任务";
            default:
                // Any showType other than 1 or 2, e.g. 3, falls back to 更多任务.
                return "更多任务";
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_task_child, parent, false);
        }
        TextView descView = (TextView) convertView.findViewById(R.id.tv_task_desc);
        TextView button = (TextView) convertView.findViewById(R.id.tv_button);
        ChildTaskBean child = getChild(groupPosition, childPosition);
        if (child == null) {
            descView.setText("");
            button.setVisibility(View.GONE);
            return convertView;
        }
        // Falls back to the child title when the description is empty or null.
        descView.setText(TextUtils.isEmpty(child.getChildDes()) ? child.getChildTitle() : child.getChildDes());
        button.setVisibility(View.VISIBLE);
        // Status "1" means done: the button is disabled and its listener cleared so a recycled row
        // cannot fire the previous task's action.
        if ("1".equals(child.getChildStatus())) {
            // 已完成
            button.setEnabled(false);
            button.setText("已完成");
            button.setOnClickListener(null);
            return convertView;
        }
        // Re-enables the button because a recycled row may have shown a completed task.
        button.setEnabled(true);
        String childType = child.getChildType();
        // Child types other than 1, 2 and 3, including null, are treated as link tasks.
        if (CHILD_TYPE_INVITE_CODE.equals(childType)) {
            button.setText("去填写");
            button.setTag(R.id.tag_first, "is_yaoqing");
        } else if (CHILD_TYPE_APPRENTICE.equals(childType)) {
            button.setText("去邀请");
            button.setTag(R.id.tag_first, "is_shoutu");
        } else if (CHILD_TYPE_READ.equals(childType)) {
            button.setText("去阅读");
            button.setTag(R.id.tag_first, "is_read");
        } else {
            button.setText("去完成");
            button.setTag(R.id.tag_first, "is_link");
        }
        // tag_secong carries the whole ChildTaskBean for every action type, so the listener can
        // read the task alongside the action in tag_first.
        button.setTag(R.id.tag_secong, child);
        button.setOnClickListener(listener);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; the only interaction is the button's listener.
        return false;
    }
}
