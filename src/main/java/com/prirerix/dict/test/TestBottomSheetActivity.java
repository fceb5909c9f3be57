/*
 * A test screen that shows a Material bottom sheet, opens it fully on creation and lets a toggle
 * view switch it between expanded and collapsed. onCreate must build the controller before the
 * BulletinScheduler, because the scheduler takes the controller's content FrameLayout as its
 * container, along with the support fragment manager. Each onResume then asks the scheduler to
 * show its bulletin inside that sheet.
 */
package com.prirerix.dict.test;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.calvera.cidian.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prirerix.dict.advert.BulletinScheduler;

public class TestBottomSheetActivity extends AppCompatActivity
{
    BulletinScheduler helper;

    BottomSheetController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_bottom_sheet);

        View containView = findViewById(R.id.contain_view);

        controller = new BottomSheetController(containView);

        helper = new BulletinScheduler(this, getSupportFragmentManager(), controller.frameLayout);

        controller.expand();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (helper != null)
        {
            // This runs on every resume, so coming back to the screen asks for the bulletin again.
            helper.showBulletin();
        }
    }

    /**
     * Binds the sheet's behavior, its toggle view and its content frame, all found inside the view
     * passed to the constructor.
     */
    private class BottomSheetController implements View.OnClickListener
    {
        BottomSheetBehavior behavior;

        View toggleView;

        FrameLayout frameLayout;

        public BottomSheetController(View containView)
        {
            // BottomSheetBehavior.from throws IllegalArgumentException unless containView's layout
            // params belong to a CoordinatorLayout and carry a BottomSheetBehavior.
            behavior = BottomSheetBehavior.from(containView);
            toggleView = containView.findViewById(R.id.toggle_view);

            frameLayout = containView.findViewById(R.id.content_view);

            toggleView.setOnClickListener(this);
        }

        boolean expand()
        {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            return true;
        }

        @Override
        public void onClick(View v)
        {
            if (v == toggleView)
            {
                int state = behavior.getState();

                // Only the two settled states switch. Clicks while the sheet is dragging, settling
                // or hidden match no case and change nothing.
                switch (state)
                {
                    case BottomSheetBehavior.STATE_EXPANDED:
                    {
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                    }
                }
            }
        }
    }
}
