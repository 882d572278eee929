package com.sydanor.app.Base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the stand-alone activities (SpeakerActivity, SceneItemActivity), which are not page
 * hosts; each sets up its own status bar and top bar in onCreate.
 */
public class BaseActivity extends FragmentActivity {
}
