/*
 * Shows a two-step splash and then hands over to the settings screen. The view shows the first
 * logo, then a background thread waits delayTime and posts the second logo to the UI thread. After
 * a second wait it adds or shows MainActivity's settings fragment and hides this one in a single
 * transaction. The static MainActivity.CurrentPage moves from Logo to Setting along the way. An
 * interrupt from onDestroyView during either wait ends the thread before any later step runs.
 */
package icm.com.tw.vcusb.fragment.truck;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import icm.com.tw.vctruckusb.R;
import icm.com.tw.vcusb.MainActivity;

public class LogoFragment extends Fragment {

    private ImageView image;
    private View view;
    /**
     * Length of each of the two waits, so the settings screen comes about 6000 ms after the view
     * is made.
     */
    private long delayTime = 3000;
    Drawable drLogo;
    Drawable drLogo2;
    private Thread splashThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the logo page as current; changeToMainFragment later sets it to Setting.
        MainActivity.CurrentPage = MainActivity.PageName.Logo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initDrawable();
        initView(inflater, container);
        return view;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.logo1_fragment, container, false);
        image = (ImageView) view.findViewById(R.id.logo_image);
        image.setBackground(drLogo);

        // The waits run off the UI thread so they do not block it.
        splashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                changeToLogo2(delayTime);
            }
        });
        splashThread.start();
    }

    @Override
    public void onDestroyView() {
        // The splash steps end with the view they change.
        splashThread.interrupt();
        super.onDestroyView();
    }


    private void initDrawable() {
        Resources r = getActivity().getResources();

        if (MainActivity.CURRENT_LANGUAGE.equals("zh")) {
            drLogo = r.getDrawable(R.drawable.logo1);
            drLogo2 = r.getDrawable(R.drawable.logo2);
        } else {
            drLogo = r.getDrawable(R.drawable.logo1);
            drLogo2 = r.getDrawable(R.drawable.logo2);
        }

    }

    private void changeToLogo2(long sleepTime) {
        try {
            Thread.sleep(sleepTime);

            // getActivity() returns null if the fragment is detached during the sleep; the splash
            // then ends here.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The image may only be changed on the UI thread, so the swap is posted there while
            // this thread goes on to the second wait.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    image.setBackground(drLogo2);
                }
            });
            changeToMainFragment(delayTime);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void changeToMainFragment(long sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Returning skips the transaction when the second wait is interrupted.
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added only once, since adding an already added fragment throws.
        if (!MainActivity.settingTableFragment.isAdded()) {
            fragmentTransaction
                    .add(R.id.framelayout, MainActivity.settingTableFragment, "SETTING_FRAGMENT");
        }
        // Showing settings and hiding the logo in one transaction makes both take effect together.
        fragmentTransaction.show(MainActivity.settingTableFragment);
        fragmentTransaction.hide(LogoFragment.this);
        try {
            // commitAllowingStateLoss goes through even after the activity has saved its state,
            // where commit() would throw.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MainActivity.CurrentPage = MainActivity.PageName.Setting;
    }
}
