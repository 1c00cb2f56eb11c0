/*
 * Pager adapter serving a given list of fragments in list order, one page each; a null list gives
 * zero pages.
 */
package app.points;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;

    public FragmentTabAdapter(@NonNull FragmentManager fm, int behavior, List<Fragment> fragments) {
        super(fm, behavior);
        this.fragments=fragments;
    }

    @Override
    public int getCount() {
        return fragments==null?0:fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position stays below getCount, so a null list never reaches here.
        return fragments.get(position);
    }
}
