/*
 * Groups every idiom in the repository by character count, logs how many idioms each group holds,
 * and writes a JSON summary to external storage. onCreate must create groupsByLength before
 * countAndExport runs, because addWord fills it and both later loops read it. The export holds one
 * ConditionGroup per distinct length, in the SparseArray's ascending key order, and each group's
 * only condition is that length as a decimal string.
 */
package com.prirerix.dict.test;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;

import app.utils.JsonUtils;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.google.gson.annotations.SerializedName;

import app.data.IdiomRepository;
import app.data.IdiomRepository.Idiom;

import java.io.File;
import java.util.ArrayList;

public class TestCountActivity extends AppCompatActivity
{
    private class ConditionGroup
    {
        @SerializedName("condition")
        ArrayList<String> conditions;
    }

    private class ExportData
    {
        @SerializedName("grouplist")
        ArrayList<ConditionGroup> groupList;
    }

    SparseArray<ArrayList<Idiom>> groupsByLength;

    /**
     * Builds the exported entry for one length. Its conditions list holds just the length as text,
     * so length 4 gives ["4"].
     */
    ConditionGroup buildGroup(int length, ArrayList<Idiom> idioms)
    {
        int[] indexList = new int[idioms.size()];

        for (int i = 0; i < indexList.length; i++)
        {
            Idiom idiom = idioms.get(i);

            indexList[i] = idiom.id;
        }

        ConditionGroup group = new ConditionGroup();

        group.conditions = new ArrayList<>();
        group.conditions.add(""+ length);

        return group;
    }

    /**
     * Counts the UTF-16 chars of the idiom text and subtracts one if a full-width comma appears
     * anywhere in it. An eight-char text with one such comma counts as 7, and only one is
     * subtracted however many commas occur.
     */
    int countChars(Idiom item)
    {
        final String calvera = item.calvera;

        int count = calvera.length();

        if (calvera.indexOf("，") >= 0)
        {
            count--;
        }

        return count;
    }

    void countAndExport()
    {
        IdiomRepository repo = App.getAppComponent().getIdiomRepository();

        final int wordCount = repo.size();

        for (int i = 0; i < wordCount; i++)
        {
            Idiom item = repo.getByIndex(i);

            addWord(item);
        }

        Log.w("AA", "count = " + wordCount);
        Log.w("AA", "size = " + groupsByLength.size());

        // SparseArray keeps its keys sorted, so groups are logged from the shortest length upward,
        // for example 4 before 5.
        for (int i = 0; i < groupsByLength.size(); i++)
        {
            int length = groupsByLength.keyAt(i);

            ArrayList<Idiom> grouplist = groupsByLength.valueAt(i);

            String str = "" + length;

            Log.w("AA", str + " = " + grouplist.size());
        }

        // 导出为json
        ExportData exportData = buildExportData();

        final File targetFile = new File(Environment.getExternalStorageDirectory(), "count_ds.json");

        JsonUtils.writeJsonToFile(exportData, targetFile);
    }

    void addWord(Idiom wordItem)
    {
        int length = countChars(wordItem);

        // SparseArray.get returns null for a length not seen yet, so the first idiom of each
        // length creates its group.
        ArrayList<Idiom> group = groupsByLength.get(length);

        if (group == null)
        {
            // 8000 only presizes the list. A group can grow past it.
            group = new ArrayList<>(8000);
            groupsByLength.put(length, group);
        }

        group.add(wordItem);
    }

    ExportData buildExportData()
    {
        ExportData exportData = new ExportData();

        exportData.groupList = new ArrayList<>(groupsByLength.size());

        for (int i = 0; i < groupsByLength.size(); i++)
        {
            int length = groupsByLength.keyAt(i);

            ArrayList<Idiom> grouplist = groupsByLength.valueAt(i);

            ConditionGroup group = buildGroup(length, grouplist);

            exportData.groupList.add(group);
        }

        return exportData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_count);

        // 23 is only an initial capacity hint for the number of distinct lengths.
        groupsByLength = new SparseArray<>(23);

        countAndExport();
    }
}
