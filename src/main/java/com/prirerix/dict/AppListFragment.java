/*
 * Shows a vertical list of entries read from a bundled JSON asset. Each row has a title, a
 * description and, when an installed app whose package matches the entry id supplies one, an icon
 * that launches that app when tapped. onViewCreated sets up the RecyclerView with its layout
 * manager and divider. onActivityCreated then loads the entries into the shared apps field and
 * attaches the adapter, which reads that field for both its count and its binding.
 */
package com.prirerix.dict;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.AppUtils;
import app.utils.JsonUtils;

import com.calvera.cidian.App;
import com.google.gson.annotations.SerializedName;
import com.prirerix.pudding.utils.DensityUtils;
import com.prirerix.pudding.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends Fragment {

    /**
     * Filled in onActivityCreated; the adapter reads it, so it must be set before the adapter is
     * attached.
     */
    List<AppItem> apps;
    AppAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Gson target for the asset's top-level object; the constructor starts with an empty list so a
     * fallback instance shows zero rows.
     */
    private static class AppList{

        @SerializedName("list")
        List<AppItem> list;

        AppList(){
            list = new ArrayList<>();
        }

    }

    /**
     * The id is used as a package name, both to look up the row icon and to launch the app.
     */
    private static class AppItem{
        @SerializedName("id")
        String id;
        @SerializedName("name")
        String name;
        @SerializedName("desc")
        String desc;
    }

    private class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView, descView;
        ImageView iconView;

        AppItem app;

        public AppHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_view);
            descView = itemView.findViewById(R.id.desc_textview);
            iconView = itemView.findViewById(R.id.image_imageview);

            // Both the icon and the whole row report to the same onClick, which compares the
            // clicked view to decide what to do.
            iconView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bind(int index, AppItem app){
            this.app = app;
            titleView.setText(app.name);
            descView.setText(app.desc);

            // The icon is looked up on every bind using the entry id; when no drawable comes back
            // the view is set to GONE so the row shows text only.
            Drawable iconDrawable = AppUtils.getAppIcon(getActivity(), this.app.id);
            iconView.setVisibility( (iconDrawable==null)?View.GONE:View.VISIBLE);
            if(iconView.getVisibility() == View.VISIBLE){
                iconView.setImageDrawable(iconDrawable);
            }
        }

        @Override
        public void onClick(View v) {
            if(v == itemView){

            }else if(v == iconView){
                // app is the entry last bound to this recycled holder, so the launch always
                // targets the row currently shown.
                AppUtils.launchAppByPackage(getActivity(), app.id);
            }
        }

    }

    private class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            View itemView = inflater.inflate(R.layout.item_app, parent, false);
            return new AppHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AppItem item = apps.get(position);
            // The cast holds because onCreateViewHolder only ever builds AppHolder instances.
            AppHolder tipholder = (AppHolder) holder;
            tipholder.bind(position, item);
        }

        @Override
        public int getItemCount() {
            // With the empty fallback list this returns 0 and no rows are drawn.
            return apps.size();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.list_view);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);

        // 自定义分割线
        DividerDecoration decor = new DividerDecoration(getActivity());
        decor.setDrawable(getActivity().getDrawable(R.drawable.background_divider));
        // The 8dp indent is converted to pixels for the device's density before being handed to
        // the decoration.
        decor.setIndent((int) DensityUtils.dpToPx(8.0f));
        decor.setDrawFirst(false);
        recyclerView.addItemDecoration(decor);
    }

    /**
     * Reads the asset through Gson; when the reader returns null an empty AppList is returned
     * instead, so callers get an object rather than null.
     */
    static AppList loadAppList(){
        AppList list = JsonUtils.readJsonFromAssets(App.getInstance(), "app/app_ds.json", AppList.class);
        return list != null?list:new AppList();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on onViewCreated having run first, because recyclerView is assigned there and the
        // Fragment lifecycle calls it before onActivityCreated.
        apps = loadAppList().list;
        adapter = new AppAdapter();
        recyclerView.setAdapter(adapter);
    }
}
