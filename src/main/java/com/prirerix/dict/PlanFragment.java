/*
 * Reads the Markdown text of the asset develop/plan.md as UTF-8 and renders it into a single text
 * view.
 */
package com.prirerix.dict;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.device.AssetReader;
import text.markdown.view.MarkdownText;

public class PlanFragment extends Fragment {

    TextView planView;
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // This runs after onViewCreated, so planView is already bound; the asset is read again on
        // each activity creation, on the main thread.
        String text = AssetReader.readAssetString(getActivity(), "develop/plan.md", "utf-8", false);
        MarkdownText.setMarkdown(planView, text);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        planView = view.findViewById(R.id.plan_view);
    }
}
