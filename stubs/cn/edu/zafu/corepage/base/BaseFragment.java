// Stand-in for CorePage's BaseFragment (cn.edu.zafu.corepage): a small replacement written from this
// project's callers. Base/BaseFragmentNew uses only the androidx Fragment members.
package cn.edu.zafu.corepage.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
