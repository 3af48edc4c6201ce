/*
 * Lets the user pick one of five colors for one of five truck controls (door, park, clutch, brake
 * or reverse), named by the tag of the button that opened the dialog. onCreateView loads a
 * five-by-five table of drawables and paints a preview button with the drawable
 * MainViewFragmentModel holds for that control. onResume then checks the radio for the control's
 * stored index. A radio click writes its index to a static field at once and repaints only the
 * preview. OK passes the checked color's drawable to the model; Cancel writes the shown index back
 * and leaves the model unchanged.
 */
package icm.com.tw.vcusb.fragment.truck;

import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import icm.com.tw.vctruckusb.R;
import icm.com.tw.vcusb.MainActivity;

public class ColorDialogFragment extends DialogFragment {
    
    /**
     * Stored color index per control, using 0 red, 1 green, 2 white, 3 blue and 4 orange. These
     * fields are static, so a choice outlives the dialog instance and onResume reads it to
     * preselect the radio the next time the dialog opens for that control.
     */
    public static int parkCurrentIndex = 0;
    public static int clutchCurrentIndex = 0;
    public static int brakeCurrentIndex = 0;
    public static int reverseCurrentIndex = 0;
    public static int doorCurrentIndex = 0;
    public static int checkedIndex;
    private Button btnOK, btnCancel;
    private Button btnCurrentFocus;
    private RadioButton radioBtnBlue, radioBtnRed, radioBtnGreen, radioBtnOrange, radioBtnWhite;
    private RadioGroup radioGroup;
    private Drawable currentDrawable = null;
    private Drawable drPRedOn, drDoorRedOn, drClutchRedOn, drBrakeRedOn, drReverseRedOn;
    private Drawable drPGreenOn, drDoorGreenOn, drClutchGreenOn, drBrakeGreenOn, drReverseGreenOn;
    private Drawable drPWhiteOn, drDoorWhiteOn, drClutchWhiteOn, drBrakeWhiteOn, drReverseWhiteOn;
    private Drawable drPBlueOn, drDoorBlueOn, drClutchBlueOn, drBrakeBlueOn, drReverseBlueOn;
    private Drawable drPOrangeOn, drDoorOrangeOn, drClutchOrangeOn, drBrakeOrangeOn, drReverseOrangeOn;
    /**
     * Each array holds one control's five drawables in the same order as the radio indexes, so
     * drBrakes[3] is the blue brake drawable; initComponent fills them.
     */
    private Drawable[] drPs, drDoors, drClutchs, drBrakes, drReverses;
    /**
     * This name picks the branch of every switch in the class. A name outside the five cases
     * leaves the static indexes, the preview and the model untouched.
     */
    private String currentButtonName = null;//ex. btnReverse, btnClutch, etc....
    private MainviewFragment mainViewFragment;
    /**
     * Holds the committed drawable per control. It is read when the view is made, to paint the
     * preview, and written only by OK.
     */
    private MainViewFragmentModel mainViewFragmentModel;
    /** The chosen button's index when the dialog came up; Cancel puts it back. */
    private int shownIndex;

    public ColorDialogFragment(){
    }

    /**
     * This constructor sets currentButtonName and keeps it in the arguments, from which a dialog
     * that the framework builds again with the no-argument constructor takes it.
     * MainActivity.mainview_fragment must already exist here, since its model is read at once.
     */
    public ColorDialogFragment(View currentFocusButton) {
        // The button must carry a tag, since toString() is called on it directly.
        currentButtonName = currentFocusButton.getTag().toString();
        // The main view fragment is taken from MainActivity's static field only to reach its
        // model.
        mainViewFragment = MainActivity.mainview_fragment;
        mainViewFragmentModel = mainViewFragment.getMainViewFragmentModel();
        Bundle arguments = new Bundle();
        arguments.putString("currentButtonName", currentButtonName);
        setArguments(arguments);
    }

    /**
     * On this path onCreateView restores the state, builds the views and drawables, wires the
     * listeners and paints the preview. The checked radio is left to onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null name means the no-argument constructor ran, so neither the fragment nor the model
        // was fetched yet. Both are taken again from MainActivity, which must still hold the main
        // view fragment.
        if (currentButtonName == null) {
            currentButtonName = getArguments().getString("currentButtonName");
            mainViewFragment = MainActivity.mainview_fragment;
            mainViewFragmentModel = mainViewFragment.getMainViewFragmentModel();
        }

        // Drops the title bar from the dialog's window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.custom_radio_choice_dialog, container);
        // initComponent must run first, because the listeners and setCurrentFocusBtnBG use the
        // views and drawable arrays it fills.
        initComponent(view);
        setComponentListener();

        // The preview starts from the model's committed drawable, not from the static index, so it
        // matches what the model holds when the dialog opens.
        setCurrentFocusBtnBG();
        return view;
    }

    /**
     * Runs after onCreateView, so the radios exist. setChecked does not fire the click listeners,
     * so preselecting changes neither the static index nor the preview. For example, with
     * brakeCurrentIndex at 1 the green radio is checked and shownIndex becomes 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A name outside the five cases keeps this 0, so red is checked.
        int currentIndex = 0;
        switch (currentButtonName) {
            case "btnDoor":
                currentIndex = getDoorCurrentIndex();
                break;

            case "btnPark":
                currentIndex = getParkCurrentIndex();
                break;

            case "btnClutch":
                currentIndex = getClutchCurrentIndex();
                break;

            case "btnBrake":
                currentIndex = getBrakeCurrentIndex();
                break;

            case "btnReverse":
                currentIndex = getReverseCurrentIndex();
                break;
        }

        setCheckedRadio(currentIndex);
        shownIndex = currentIndex;
    }

    /**
     * A model getter that was never given a drawable returns null, and setBackground(null) leaves
     * the preview with no background.
     */
    private void setCurrentFocusBtnBG() {
        switch (currentButtonName) {
            case "btnDoor":
                btnCurrentFocus.setBackground(mainViewFragmentModel.getDoorBackGround());
                break;
            case "btnPark":
                btnCurrentFocus.setBackground(mainViewFragmentModel.getParkBackGround());
                break;
            case "btnClutch":
                btnCurrentFocus.setBackground(mainViewFragmentModel.getClutchBackGround());
                break;
            case "btnReverse":
                btnCurrentFocus.setBackground(mainViewFragmentModel.getReverseBackGround());
                break;
            case "btnBrake":
                btnCurrentFocus.setBackground(mainViewFragmentModel.getBrakeBackGround());
                break;
        }
    }

    /**
     * An index outside 0 to 4 matches no case and leaves the current check as it was.
     */
    public void setCheckedRadio(int index) {
        switch (index) {
            case 0:
                radioBtnRed.setChecked(true);
                break;
            case 1:
                radioBtnGreen.setChecked(true);
                break;
            case 2:
                radioBtnWhite.setChecked(true);
                break;
            case 3:
                radioBtnBlue.setChecked(true);
                break;
            case 4:
                radioBtnOrange.setChecked(true);
                break;
        }
    }

    /**
     * Plain reads of the static indexes, used by onResume to choose the radio to check.
     */
    public int getDoorCurrentIndex() {
        return doorCurrentIndex;
    }

    public int getClutchCurrentIndex() {
        return clutchCurrentIndex;
    }

    public int getParkCurrentIndex() {
        return parkCurrentIndex;
    }

    public int getReverseCurrentIndex() {
        return reverseCurrentIndex;
    }

    public int getBrakeCurrentIndex() {
        return brakeCurrentIndex;
    }

    /**
     * Clicking a radio stores the index in the static field at once, before OK; Cancel puts the
     * shown index back. Only the model drawable waits for OK.
     */
    private void setRadioIndex(int index) {
        // For example, btnClutch with index 2 sets clutchCurrentIndex to 2 and leaves the other
        // four indexes as they were.
        switch (currentButtonName) {
            case "btnDoor":
                doorCurrentIndex = index;
                break;
            case "btnPark":
                parkCurrentIndex = index;
                break;
            case "btnClutch":
                clutchCurrentIndex = index;
                break;
            case "btnBrake":
                brakeCurrentIndex = index;
                break;
            case "btnReverse":
                reverseCurrentIndex = index;
                break;
        }
    }

    /**
     * Each radio listener passes one fixed index both to setRadioIndex and to the array lookup, so
     * the stored index and the preview always agree. The model is untouched until OK.
     */
    private void setComponentListener() {
        radioBtnRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Red is index 0 in both the static fields and the arrays. For btnDoor, a click
                // sets doorCurrentIndex to 0 and shows drDoors[0].
                setRadioIndex(0);
                switch (currentButtonName) {
                    case "btnDoor":
                        btnCurrentFocus.setBackground(drDoors[0]);
                        break;

                    case "btnPark":
                        btnCurrentFocus.setBackground(drPs[0]);
                        break;

                    case "btnClutch":
                        btnCurrentFocus.setBackground(drClutchs[0]);
                        break;

                    case "btnBrake":
                        btnCurrentFocus.setBackground(drBrakes[0]);
                        break;

                    case "btnReverse":
                        btnCurrentFocus.setBackground(drReverses[0]);
                        break;
                }
            }
        });

        // Green uses index 1 in both places.
        radioBtnGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRadioIndex(1);
                switch (currentButtonName) {
                    case "btnDoor":
                        btnCurrentFocus.setBackground(drDoors[1]);
                        break;

                    case "btnPark":
                        btnCurrentFocus.setBackground(drPs[1]);
                        break;

                    case "btnClutch":
                        btnCurrentFocus.setBackground(drClutchs[1]);
                        break;

                    case "btnBrake":
                        btnCurrentFocus.setBackground(drBrakes[1]);
                        break;

                    case "btnReverse":
                        btnCurrentFocus.setBackground(drReverses[1]);
                        break;
                }
            }
        });
        // White uses index 2 in both places.
        radioBtnWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRadioIndex(2);
                switch (currentButtonName) {
                    case "btnDoor":
                        btnCurrentFocus.setBackground(drDoors[2]);
                        break;

                    case "btnPark":
                        btnCurrentFocus.setBackground(drPs[2]);
                        break;

                    case "btnClutch":
                        btnCurrentFocus.setBackground(drClutchs[2]);
                        break;

                    case "btnBrake":
                        btnCurrentFocus.setBackground(drBrakes[2]);
                        break;

                    case "btnReverse":
                        btnCurrentFocus.setBackground(drReverses[2]);
                        break;
                }
            }
        });
        // Blue uses index 3 in both places.
        radioBtnBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRadioIndex(3);
                switch (currentButtonName) {
                    case "btnDoor":
                        btnCurrentFocus.setBackground(drDoors[3]);
                        break;

                    case "btnPark":
                        btnCurrentFocus.setBackground(drPs[3]);
                        break;

                    case "btnClutch":
                        btnCurrentFocus.setBackground(drClutchs[3]);
                        break;

                    case "btnBrake":
                        btnCurrentFocus.setBackground(drBrakes[3]);
                        break;

                    case "btnReverse":
                        btnCurrentFocus.setBackground(drReverses[3]);
                        break;
                }
            }
        });
        // Orange uses index 4 in both places.
        radioBtnOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRadioIndex(4);
                switch (currentButtonName) {
                    case "btnDoor":
                        btnCurrentFocus.setBackground(drDoors[4]);
                        break;

                    case "btnPark":
                        btnCurrentFocus.setBackground(drPs[4]);
                        break;

                    case "btnClutch":
                        btnCurrentFocus.setBackground(drClutchs[4]);
                        break;

                    case "btnBrake":
                        btnCurrentFocus.setBackground(drBrakes[4]);
                        break;

                    case "btnReverse":
                        btnCurrentFocus.setBackground(drReverses[4]);
                        break;
                }
            }
        });
        // The drawable is chosen by the checked radio's position among the RadioGroup's children,
        // not by the static index. The layout must therefore list the radios in the order red,
        // green, white, blue, orange for the array slot to match the color. For example, brake
        // with orange checked as the fifth child gives index 4 and drBrakes[4].
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取得目前顏色button's ID
                final int radioBtnId = radioGroup.getCheckedRadioButtonId();
                //取的科目前顏色button's View
                View radioBtn = getView().findViewById(radioBtnId);
                //取得目前顏色button's Index of RadioButtonGroup
                int radioBtnIndex = radioGroup.indexOfChild(radioBtn);
                //取得目前顏色Button's Text
                final String text = ((Button) radioBtn).getText().toString();

                // The model receives the same Drawable object this dialog loaded and showed on the
                // preview.
                switch (currentButtonName) {
                    case "btnDoor":
                        mainViewFragmentModel.setBtnDoorOn(drDoors[radioBtnIndex]);
                        break;
                    case "btnPark":
                        mainViewFragmentModel.setBtnParkOn(drPs[radioBtnIndex]);
                        break;
                    case "btnClutch":
                        mainViewFragmentModel.setBtnClutchOn(drClutchs[radioBtnIndex]);
                        break;
                    case "btnBrake":
                        mainViewFragmentModel.setBtnBrakeOn(drBrakes[radioBtnIndex]);
                        break;
                    case "btnReverse":
                        mainViewFragmentModel.setBtnReverseOn(drReverses[radioBtnIndex]);
                        break;
                }

                // No index is written here, because the radio click already stored it.
                getDialog().dismiss();
            }
        });

        // Cancel closes the dialog. The model keeps its previous drawable, and the static index
        // goes back to the one shown when the dialog came up.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, brake shown at 1 and then clicked to 4 goes back to 1.
                setRadioIndex(shownIndex);
                getDialog().dismiss();
            }
        });
    }

    /**
     * Loads the drawables through getActivity(), so the fragment must be attached when this runs.
     * It is called on every onCreateView, so the arrays are rebuilt each time the view is made.
     */
    private void initComponent(View view) {
        btnCurrentFocus = (Button) view.findViewById(R.id.btnCurrentFocus);
        btnOK = (Button) view.findViewById(R.id.btnOK);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        radioBtnBlue = (RadioButton) view.findViewById(R.id.radioBtnBlue);
        radioBtnRed = (RadioButton) view.findViewById(R.id.radioBtnRed);
        radioBtnGreen = (RadioButton) view.findViewById(R.id.radioBtnGreen);
        radioBtnOrange = (RadioButton) view.findViewById(R.id.radioBtnOrange);
        radioBtnWhite = (RadioButton) view.findViewById(R.id.radioBtnWhite);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        drDoorRedOn = getActivity().getResources().getDrawable(R.drawable.doorred_on);
        drDoorGreenOn = getActivity().getResources().getDrawable(R.drawable.doorongreen_on);
        drDoorWhiteOn = getActivity().getResources().getDrawable(R.drawable.dooronwhite_on);
        drDoorBlueOn = getActivity().getResources().getDrawable(R.drawable.dooronblue_on);
        drDoorOrangeOn = getActivity().getResources().getDrawable(R.drawable.dooronorenge_on);
        // Slot order red, green, white, blue, orange must stay in step with setCheckedRadio and
        // the listeners' fixed indexes. The four arrays below use the same order.
        drDoors = new Drawable[5];
        drDoors[0] = drDoorRedOn;
        drDoors[1] = drDoorGreenOn;
        drDoors[2] = drDoorWhiteOn;
        drDoors[3] = drDoorBlueOn;
        drDoors[4] = drDoorOrangeOn;


        drPRedOn = getActivity().getResources().getDrawable(R.drawable.pred_on);
        drPGreenOn = getActivity().getResources().getDrawable(R.drawable.pgreen_on);
        drPWhiteOn = getActivity().getResources().getDrawable(R.drawable.pwhite_on);
        drPBlueOn = getActivity().getResources().getDrawable(R.drawable.pblue_on);
        drPOrangeOn = getActivity().getResources().getDrawable(R.drawable.porange_on);
        drPs = new Drawable[5];
        drPs[0] = drPRedOn;
        drPs[1] = drPGreenOn;
        drPs[2] = drPWhiteOn;
        drPs[3] = drPBlueOn;
        drPs[4] = drPOrangeOn;


        drClutchRedOn = getActivity().getResources().getDrawable(R.drawable.clutchred_on);
        drClutchGreenOn = getActivity().getResources().getDrawable(R.drawable.clutchgreen_on);
        drClutchWhiteOn = getActivity().getResources().getDrawable(R.drawable.clutchwhite_on);
        drClutchBlueOn = getActivity().getResources().getDrawable(R.drawable.clutchblue_on);
        drClutchOrangeOn = getActivity().getResources().getDrawable(R.drawable.clutchorange_on);
        drClutchs = new Drawable[5];
        drClutchs[0] = drClutchRedOn;
        drClutchs[1] = drClutchGreenOn;
        drClutchs[2] = drClutchWhiteOn;
        drClutchs[3] = drClutchBlueOn;
        drClutchs[4] = drClutchOrangeOn;


        drReverseRedOn = getActivity().getResources().getDrawable(R.drawable.rred_on);
        drReverseGreenOn = getActivity().getResources().getDrawable(R.drawable.rgreen_on);
        drReverseWhiteOn = getActivity().getResources().getDrawable(R.drawable.rwhite_on);
        drReverseBlueOn = getActivity().getResources().getDrawable(R.drawable.rblue_on);
        drReverseOrangeOn = getActivity().getResources().getDrawable(R.drawable.rorange_on);
        drReverses = new Drawable[5];
        drReverses[0] = drReverseRedOn;
        drReverses[1] = drReverseGreenOn;
        drReverses[2] = drReverseWhiteOn;
        drReverses[3] = drReverseBlueOn;
        drReverses[4] = drReverseOrangeOn;


        drBrakeRedOn = getActivity().getResources().getDrawable(R.drawable.brakered_on);
        drBrakeGreenOn = getActivity().getResources().getDrawable(R.drawable.brakegreen_on);
        drBrakeWhiteOn = getActivity().getResources().getDrawable(R.drawable.brakewhite_on);
        drBrakeBlueOn = getActivity().getResources().getDrawable(R.drawable.brakeblue_on);
        drBrakeOrangeOn = getActivity().getResources().getDrawable(R.drawable.brakeorange_on);
        drBrakes = new Drawable[5];
        drBrakes[0] = drBrakeRedOn;
        drBrakes[1] = drBrakeGreenOn;
        drBrakes[2] = drBrakeWhiteOn;
        drBrakes[3] = drBrakeBlueOn;
        drBrakes[4] = drBrakeOrangeOn;
    }


    public void setCurrentDrawable(Drawable drOn) {
        currentDrawable = drOn;
    }
}
