// Stand-in for Fragmentation's SupportFragment (not served by Maven Central): a plain support Fragment that SupportActivity shows and hides.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;

public class SupportFragment extends Fragment {
}
