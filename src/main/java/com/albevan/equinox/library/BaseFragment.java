package com.albevan.equinox.library;

import android.support.v4.app.Fragment;

/**
 * The support-library Fragment that every screen shown in MainActivity extends.
 */
public class BaseFragment extends Fragment {
}
