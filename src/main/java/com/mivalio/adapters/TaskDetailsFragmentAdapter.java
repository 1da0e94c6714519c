package com.mivalio.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mivalio.fragments.TaskDetailsFragment;
import com.mivalio.models.taskdetails.TaskData;

import java.util.ArrayList;

/**
 * Pages of the task details screen: one TaskDetailsFragment per task of the order (pickup,
 * deliveries, returns), each under its tab title.
 */
public class TaskDetailsFragmentAdapter extends FragmentPagerAdapter {

    private final ArrayList<TaskDetailsFragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public TaskDetailsFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(TaskDetailsFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /** Shows fresh task data on the page at position. */
    public void updateFragment(int position, TaskData taskData) {
        fragments.get(position).updateFragment(taskData);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
