/*
 * Shows open-source projects, read from a JSON asset, in a RecyclerView; tapping a row opens that
 * project's uri with ACTION_VIEW. onViewCreated sets up the layout manager and the divider
 * decoration. onActivityCreated then loads the list and only afterwards attaches the adapter, so
 * projects is assigned before any binding asks for its size.
 */
package com.prirerix.dict;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.google.gson.annotations.SerializedName;
import com.prirerix.pudding.utils.DensityUtils;
import com.prirerix.pudding.decoration.DividerDecoration;

import app.utils.AppUtils;
import app.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class OpenSourceFragment extends Fragment {

    /**
     * Gson maps the JSON keys name, developer, desc and uri onto these fields; a missing key
     * leaves its field null.
     */
    private static class ProjectInfo {

        /**
         * 开源项目名称
         */
        @SerializedName("name")
        String title;

        /**
         * 开发者
         */
        @SerializedName("developer")
        String developer;

        /**
         * 描述
         */
        @SerializedName("desc")
        String description;

        /**
         * 开源地址
         */
        @SerializedName("uri")
        String uri;

    }

    /**
     * Mirrors the asset's top-level object, whose "list" array holds the projects. The empty
     * default list is what loadProjects returns when the asset yields nothing.
     */
    private static class ProjectList {

        @SerializedName("list")
        List<ProjectInfo> projects = new ArrayList<>();

    }

    private class ProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView developerView;
        TextView descriptionView;

        ProjectInfo project;

        public ProjectViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            developerView = itemView.findViewById(R.id.developer);
            descriptionView = itemView.findViewById(R.id.description);

            itemView.setOnClickListener(this);
        }

        /**
         * The project is kept so a later click opens the uri of the row currently bound to this
         * holder.
         */
        void bind(int position, ProjectInfo project) {
            this.project = project;

            titleView.setText(project.title);
            developerView.setText(project.developer);
            descriptionView.setText(project.description);
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                // The uri string is parsed at click time, and AppUtils opens it with the view
                // action.
                Uri uri = Uri.parse(project.uri);
                AppUtils.openUri(getActivity(), Intent.ACTION_VIEW, uri);
            }
        }
    }

    RecyclerView recyclerView;
    ProjectAdapter adapter;

    List<ProjectInfo> projects;

    private class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // projects is assigned before the adapter is created, so it is set whenever this is
            // called.
            return projects.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ProjectInfo project = projects.get(position);
            ((ProjectViewHolder) holder).bind(position, project);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            View itemView = inflater.inflate(R.layout.layout_project, parent, false);

            return new ProjectViewHolder(itemView);
        }
    }

    /**
     * A null result from readJsonFromAssets becomes an empty ProjectList, so the screen shows no
     * rows instead of failing.
     */
    static ProjectList loadProjects() {
        ProjectList result = JsonUtils.readJsonFromAssets(App.getInstance(), "opensource/opensource_ds.json", ProjectList.class);

        return ((result == null) ? new ProjectList() : result);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The asset is read again on every call of this callback.
        projects = loadProjects().projects;

        adapter = new ProjectAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_source, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);

        // The divider uses the project drawable, an indent of 8dp converted to pixels, and
        // setDrawFirst(false).
        DividerDecoration decoration = new DividerDecoration(getActivity());
        decoration.setDrawable(getActivity().getDrawable(R.drawable.decoration_divider_divider));
        decoration.setIndent((int) DensityUtils.dpToPx(8f));
        decoration.setDrawFirst(false);
        recyclerView.addItemDecoration(decoration);
    }
}
