/*
 * Reads a list of word ids from everyday_ds.json in external storage, shuffles them and writes the
 * new order to everyday_stone.json. All three JSON wrapper classes use the single key "a". The
 * whole job runs synchronously in onCreate and logs when it is done.
 */
package com.prirerix.dict.test;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.utils.JsonUtils;

import com.calvera.cidian.R;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class TestEverydayActivity extends AppCompatActivity
{
    // JSON 中的键名为 "a"
    private class WordRef
    {
        @SerializedName("a")
        int wordId;
    }

    private class WordList
    {
        @SerializedName("a")
        ArrayList<WordRef> words;
    }

    private class ShuffledOrder
    {
        @SerializedName("a")
        int[] order;
    }

    /**
     * First copies the ids in file order. Then it makes three passes, each swapping every position
     * with a random index anywhere in the array. The seed is the current time, so each run gives a
     * different order. An empty list yields an empty array, and nextInt is never called with zero
     * because the inner loop doesn't run.
     */
    ShuffledOrder shuffle(WordList wordList)
    {
        ShuffledOrder shuffledOrder = new ShuffledOrder();

        shuffledOrder.order = new int[wordList.words.size()];

        for (int i = 0; i < shuffledOrder.order.length; i++)
        {
            shuffledOrder.order[i] = wordList.words.get(i).wordId;
        }

        Random rand = new Random(System.currentTimeMillis());

        for (int j = 0; j < 3; j++)
        {
            int length = shuffledOrder.order.length;

            for (int i = 0; i < length; i++)
            {
                int randomIndex = rand.nextInt(length);

                int old = shuffledOrder.order[i];
                shuffledOrder.order[i] = shuffledOrder.order[randomIndex];
                shuffledOrder.order[randomIndex] = old;
            }
        }

        return shuffledOrder;
    }

    void generateStone()
    {
        // The parsed result is used without a check, so shuffle needs a non-null list with a
        // non-null words field.
        WordList wordList = JsonUtils.readJsonFromFile(new File(Environment.getExternalStorageDirectory(), "everyday_ds.json"), WordList.class);

        ShuffledOrder shuffledOrder = shuffle(wordList);

        final File targetFile = new File(Environment.getExternalStorageDirectory(), "everyday_stone.json");

        JsonUtils.writeJsonToFile(shuffledOrder, targetFile);

        Log.w("AA", "complete");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_everyday);

        generateStone();
    }
}
