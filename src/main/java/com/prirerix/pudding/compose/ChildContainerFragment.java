/*
 * Hosts nested fragments in a FrameLayout through the child fragment manager. showFragment swaps
 * in a fragment with animations and records it on the back stack, so popFragment can undo it.
 * setPendingFragment stores an initial fragment that onActivityCreated places without a back-stack
 * entry. The container is found in onViewCreated, so both showing methods need the view to exist
 * first.
 */
package com.prirerix.pudding.compose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prirerix.pudding.R;

/**
 * 作为子容器，显示嵌套显示的 Fragment
 */
public class ChildContainerFragment extends Fragment
{
    /**
     * Assigned in onViewCreated; its id is the target of every replace transaction.
     */
    FrameLayout container;

    /**
     * Lets a caller choose the first child before this fragment has a view to place it in.
     */
    Fragment pendingFragment;
    String pendingTag;

    // 显示其他子对话容器
    public void showFragment(Fragment fragment, String tag) {

        FragmentManager fm = getChildFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();
        // The first pair animates forward navigation, and the second pair animates the reverse
        // when popFragment pops the entry.
        transaction.setCustomAnimations(R.anim.start_enter, R.anim.start_exit, R.anim.finish_enter, R.anim.finish_exit);
        transaction.replace(container.getId(), fragment,  tag);
        // Each shown fragment gets one back-stack entry named by its tag, so each popFragment call
        // undoes one showFragment.
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Returns false when the back stack is empty, so the caller can handle back navigation itself.
     */
    public boolean popFragment() {

        FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        if(count == 0)
            return false;

        // popBackStack runs asynchronously, so true means the pop was scheduled and not that it
        // has finished.
        fm.popBackStack();
        return true;
    }

    public void setPendingFragment(Fragment fragment, String tag) {
        pendingFragment = fragment;
        pendingTag = tag;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(pendingFragment != null) {
            FragmentManager fm = getChildFragmentManager();

            FragmentTransaction transaction = fm.beginTransaction();
            // No back-stack entry is made here, so the pending fragment stays as the base layer
            // that popFragment cannot remove.
            transaction.replace(container.getId(), pendingFragment,  pendingTag);
            transaction.commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fmt_container_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.container = view.findViewById(R.id.fmt_child_container);
    }

}
