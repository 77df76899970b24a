/*
 * Empty support-library Fragment that screen fragments such as DataFragment extend.
 */
package com.pelvovex.android.embedded.gamecenter.ui;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
