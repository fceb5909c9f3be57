/*
 * On creation, looks up the compose entry with key 1 and logs its name and text. Nothing is logged
 * when there is no such entry.
 */
package com.prirerix.dict.test;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.calvera.cidian.R;
import com.prirerix.dict.compose.dataset.ComposeEntity;
import com.prirerix.dict.compose.dataset.ComposeManager;

public class TestRoomActivity extends AppCompatActivity
{
    void showWord()
    {
        ComposeManager composeRepo = ComposeManager.getInstance();

        // The lookup runs on the main thread inside onCreate, so the screen waits for it.
        ComposeEntity entity = composeRepo.getEntry(1);

        if (entity != null)
        {
            Log.w("AA", entity.getName() + ", " + entity.getText());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_room);

        showWord();
    }
}
