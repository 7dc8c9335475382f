// Stand-in for android-spinnerwheel (not served): told when an item of a wheel is tapped.
package antistatic.spinnerwheel;

public interface OnWheelClickedListener {
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
