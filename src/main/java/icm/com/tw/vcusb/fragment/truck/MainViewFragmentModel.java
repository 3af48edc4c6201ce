/*
 * Holds one drawable per truck control (door, park, brake, reverse and clutch) plus the buttons
 * bound to it. ColorDialogFragment reads these drawables through the get...BackGround methods to
 * paint its preview, and on OK writes the chosen one through the matching setBtn...On method.
 * Every getter returns null until one of the two setters for its control has run.
 */
package icm.com.tw.vcusb.fragment.truck;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import icm.com.tw.vcusb.MainActivity;

public class MainViewFragmentModel {

    private MainActivity mainActivity;
    private Drawable drDoorOn;
    private Drawable drParkOn;
    private Drawable drBrakeOn;
    private Drawable drReverseOn;
    private Drawable drClutchOn;
    private Button btnDoor;
    private Button btnPark;
    private Button btnBrake;
    private Button btnClutch;
    private Button btnReverse;

    /**
     * Each bind method keeps the button it is given; a later call replaces the earlier reference.
     */
    public void bindBtnDoor(Button btnDoor){
        this.btnDoor = btnDoor;
    }

    public void bindBtnPark(Button btnPark){
        this.btnPark = btnPark;
    }

    public void bindBtnBrake(Button btnBrake){
        this.btnBrake = btnBrake;
    }

    public void bindBtnClutch(Button btnClutch){
        this.btnClutch = btnClutch;
    }

    public void bindBtnReverse(Button btnReverse){
        this.btnReverse = btnReverse;
    }

    /**
     * The DefaultOn setters write the same fields as the On setters below, so the most recent call
     * of either kind decides what the getter returns.
     */
    public void setBtnDoorDefaultOn(Drawable drDoorOn){
        this.drDoorOn = drDoorOn;
    }

    public void setBtnParkDefaultOn(Drawable drParkOn){
        this.drParkOn = drParkOn;
    }

    public void setBtnBrakeDefaultOn(Drawable drBrakeOn){
        this.drBrakeOn = drBrakeOn;
    }

    public void setBtnReverseDefaultOn(Drawable drReverseOn){
        this.drReverseOn = drReverseOn;
    }

    public void setBtnClutchDefaultOn(Drawable drClutchOn){
        this.drClutchOn = drClutchOn;
    }

    public void setBtnDoorOn(Drawable drDoorOn) {
        this.drDoorOn = drDoorOn;
    }

    public void setBtnParkOn(Drawable drParkOn) {
        this.drParkOn = drParkOn;
    }

    public void setBtnBrakeOn(Drawable drBrakeOn) {
        this.drBrakeOn = drBrakeOn;
    }

    public void setBtnReverseOn(Drawable drReverseOn) {
        this.drReverseOn = drReverseOn;
    }

    public void setBtnClutchOn(Drawable drClutchOn) {
        this.drClutchOn = drClutchOn;
    }

    /**
     * The returned drawable goes straight to setBackground in ColorDialogFragment, so a null here
     * clears that preview.
     */
    public Drawable getDoorBackGround() {
        return drDoorOn;
    }

    public Drawable getBrakeBackGround() {
        return drBrakeOn;
    }

    public Drawable getParkBackGround() {
        return drParkOn;
    }

    public Drawable getReverseBackGround() {
        return drReverseOn;
    }

    public Drawable getClutchBackGround() {
        return drClutchOn;
    }

}
