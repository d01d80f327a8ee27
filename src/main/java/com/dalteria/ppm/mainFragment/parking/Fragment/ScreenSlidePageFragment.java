/*
 * Builds one page of a sticker walkthrough pager. The page number travels in the arguments bundle
 * from create, is read in onCreate and is used by PopulateUI during onCreateView, so onCreate must
 * run first. Page 0 shows the request panel and listens for taps on its send button, pages 1 to 6
 * show a guide image with a title and description, and any other number gets the page 0 layout
 * without the listener. A tap opens a confirmation dialog whose confirm button starts a
 * StickerInteractor request behind a progress dialog, and the callbacks close the dialogs and show
 * the result as a toast.
 */
package com.dalteria.ppm.mainFragment.parking.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalteria.ppm.R;
import com.dalteria.ppm.apiCommunication.services.parking.sticker.OnStickerReadyCallback;
import com.dalteria.ppm.apiCommunication.services.parking.sticker.StickerInteractor;
import com.dalteria.ppm.app.PPMApplication;
import com.dalteria.ppm.utils.ActivitiesUtils;
import com.dalteria.ppm.utils.HtmlUtils;

/**
 * A single page fragment of the sticker walkthrough.
 * The first page offers a sticker request, the following pages show the guide steps.
 */
public class ScreenSlidePageFragment extends Fragment implements View.OnClickListener {
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";

    /**
     * Inflated in onCreateView and read by PopulateUI, so it must be assigned before PopulateUI
     * looks up the child views.
     */
    private View rootView;

    /**
     * step0 is the request panel and image is the guide container; PopulateUI shows exactly one of
     * the two on each page.
     */
    RelativeLayout step0, image;
    TextView title, description;

    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    private int mPageNumber;
    /**
     * Holds the progress dialog from the latest confirm press, and the request callbacks dismiss
     * whatever this field holds when they run.
     */
    private ProgressDialog progress;

    /**
     * Factory method for this fragment class. Constructs a page using the provided arguments.
     */
    public static ScreenSlidePageFragment create(int pageNumber) {
        // The page number goes into the arguments bundle rather than a field, so it is restored
        // when the framework recreates the fragment through the empty constructor.
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Constructor
     */
    public ScreenSlidePageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on create having set the arguments; a fragment built with the bare constructor
        // has no bundle here.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing a title and a description.
        rootView = inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        // Needs rootView and mPageNumber to be set already, which the lifecycle order onCreate
        // then onCreateView guarantees.
        PopulateUI();
        //return the root view
        return rootView;
    }

    private void PopulateUI(){
        //bind view items to variables

        step0 = rootView.findViewById(R.id.step_0);
        image = rootView.findViewById(R.id.container);
        title = rootView.findViewById(R.id.title);
        description = rootView.findViewById(R.id.description);
        // Each guide case swaps the drawable and both strings by step index; for example,
        // mPageNumber 3 hides step0, shows image with the step_3 drawable, and sets step_3_title
        // and step_3_description.
        switch (mPageNumber){
            case 0:
                step0.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                image.setBackgroundDrawable(ContextCompat.getDrawable(PPMApplication.getAppContext(), R.drawable.walkthr));
                // Only this case registers a click listener, and because the fragment itself is
                // the listener, a tap goes to onClick and then to the confirmation dialog.
                RelativeLayout send_sticker = rootView.findViewById(R.id.send_sticker);
                send_sticker.setOnClickListener(this);
                break;
            case 1:
                step0.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setBackgroundDrawable(ContextCompat.getDrawable(PPMApplication.getAppContext(), R.drawable.step_1));
                title.setText(PPMApplication.getAppContext().getString(R.string.step_1_title));
                description.setText(PPMApplication.getAppContext().getString(R.string.step_1_description));
                break;
            case 2:
                step0.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setBackgroundDrawable(ContextCompat.getDrawable(PPMApplication.getAppContext(), R.drawable.step_2));
                title.setText(PPMApplication.getAppContext().getString(R.string.step_2_title));
                description.setText(PPMApplication.getAppContext().getString(R.string.step_2_description));
                break;
            case 3:
                step0.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setBackgroundDrawable(ContextCompat.getDrawable(PPMApplication.getAppContext(), R.drawable.step_3));
                title.setText(PPMApplication.getAppContext().getString(R.string.step_3_title));
                description.setText(PPMApplication.getAppContext().getString(R.string.step_3_description));
                break;
            case 4:
                step0.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setBackgroundDrawable(ContextCompat.getDrawable(PPMApplication.getAppContext(), R.drawable.step_4));
                title.setText(PPMApplication.getAppContext().getString(R.string.step_4_title));
                description.setText(PPMApplication.getAppContext().getString(R.string.step_4_description));
                break;
            case 5:
                step0.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setBackgroundDrawable(ContextCompat.getDrawable(PPMApplication.getAppContext(), R.drawable.step_5));
                title.setText(PPMApplication.getAppContext().getString(R.string.step_5_title));
                description.setText(PPMApplication.getAppContext().getString(R.string.step_5_description));
                break;
            case 6:
                step0.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setBackgroundDrawable(ContextCompat.getDrawable(PPMApplication.getAppContext(), R.drawable.step_6));
                title.setText(PPMApplication.getAppContext().getString(R.string.step_6_title));
                description.setText(PPMApplication.getAppContext().getString(R.string.step_6_description));
                break;
            // Numbers outside 0 to 6 fall here: they get the same visibility and background as
            // page 0, but send_sticker gets no click listener, so taps do nothing.
            default:
                step0.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                image.setBackgroundDrawable(ContextCompat.getDrawable(PPMApplication.getAppContext(), R.drawable.walkthr));
            break;
        }
    }

    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        // Returns the value read in onCreate, which is 0 before onCreate has run.
        return mPageNumber;
    }

    @Override
    public void onClick(View v) {
        // The view is ignored because send_sticker on page 0 is the only view that registers this
        // fragment as its listener.
        showStickerConfirm();
    }

    private void showStickerConfirm(){

        LayoutInflater inflater = this.getLayoutInflater();
        // A null parent is passed because the dialog supplies the window that holds the view.
        final View view = inflater.inflate(R.layout.alert_start_parking, null);

        // build alert dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        // set the view for alert dialog
        dialogBuilder.setView(view);

        // create alert dialog
        final AlertDialog dialog = dialogBuilder.create();

        // A window feature must be requested before the dialog is shown, so this call has to stay
        // ahead of show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.show();

        //change dialog size
        dialog.getWindow().setLayout((int) ActivitiesUtils.convertDpToPixel(360), (int) ActivitiesUtils.convertDpToPixel(540));

        TextView start_parking_message = view.findViewById(R.id.start_parking_message);
        start_parking_message.setText(HtmlUtils.fromHtml(getString(R.string.start_parking_message)));

        // The dialog layout is shared with starting a parking session; this switch is hidden
        // because a sticker request has no check-in option.
        Switch Checkin = view.findViewById(R.id.Switch);
        Checkin.setVisibility(View.GONE);

        Button cancel = view.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button request = view.findViewById(R.id.confirm);
        // The confirm button is relabelled so the shared layout reads as a sticker request.
        request.setText(R.string.request);
        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is indeterminate and cancelable, so the user can dismiss it
                // while the request keeps running.
                progress = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading), true, true);
                // A new interactor is created on each press, so repeated presses start separate
                // requests.
                StickerInteractor stickerInteractor = new StickerInteractor();
                stickerInteractor.getSticker(getContext(), new OnStickerReadyCallback.OnStickerReady() {
                    @Override
                    public void OnStickerSuccess(String _message) {
                        // On success both dialogs close and, while the page is there, the message is shown.
                        dialog.dismiss();

                        // Both dialogs are dismissed before the isAdded check, so they close even
                        // if the fragment has already been detached.
                        progress.dismiss();
                        // The fragment may be detached when the callback arrives, and getContext
                        // would then have nothing to give the toast.
                        if (!isAdded()) return;
                        Toast.makeText(getContext(), _message, Toast.LENGTH_LONG).show();

                    }



                    @Override
                    public void OnStickerServiceError(String errorMsg) {
                        // On error, only the progress dialog closes; the confirmation dialog stays
                        // open so the user can retry or cancel.
                        progress.dismiss();
                        if (!isAdded()) return;
                        // getString needs an attached fragment, which is why it comes after the
                        // isAdded check; a null message falls back to the generic error text.
                        if(errorMsg==null) errorMsg = getString(R.string.error);
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

    }
}
