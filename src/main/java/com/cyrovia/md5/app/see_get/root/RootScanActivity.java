/*
 * Shows a two-tab screen whose ViewPager pages are RootSeeFragment instances, one for each entry
 * in tabItems. onCreate fills tabItems, adds one tab for each item, and only then attaches the
 * pager adapter. The adapter reads its page count and page titles back from the TabLayout, so the
 * tabs must exist before the adapter is set. Two listeners keep the pager and the tabs in step in
 * both directions. The options menu opens a web page, opens the downloads screen, or goes back.
 */
package com.cyrovia.md5.app.see_get.root;

import app.StringDecoder;
import app.cache.store.model.IndexedLabel;
import app.util2.AppConstants;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.MyDownActivity;
import com.cyrovia.md5.base.ToolbarActivity;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;

import java.util.ArrayList;
import java.util.List;

public class RootScanActivity extends ToolbarActivity {

	/**
	 * Each item pairs a string resource id (index), shown as the tab text, with a label that is
	 * passed to that tab's fragment; list order is tab order.
	 */
	public List<IndexedLabel> tabItems = new ArrayList<>();
	public SectionsPagerAdapter sectionsPagerAdapter;

	public ViewPager viewPager;

	public TabLayout tabLayout;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new AliNative().getLayout(StringDecoder.decode(new byte[]{}, new byte[]{})));
		initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));

		tabItems.add(new IndexedLabel(R.string.wx_video,StringDecoder.decode(new byte[]{}, new byte[]{})));
		tabItems.add(new IndexedLabel(R.string.pingduo,StringDecoder.decode(new byte[]{}, new byte[]{})));

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Set up the ViewPager with the sections adapter.
		tabLayout = findViewById(R.id.tabs);
		// One tab is added per tabItems entry, so getCount later equals tabItems.size() and pager
		// position i maps to tabItems.get(i).
		for (IndexedLabel label : tabItems)
			tabLayout.addTab(tabLayout.newTab().setText(getString(label.index)));
		sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.container);
		viewPager.setAdapter(sectionsPagerAdapter);
		// Paging moves the tab indicator, and selecting a tab (below) moves the pager, so the two
		// stay in sync either way.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager){
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				super.onTabSelected(tab);
			}
		});

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_scan_video, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Opens WebviewActivity with two extras; the second one carries AppConstants.nameText.
		if (id == R.id.action_settings) {
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
			intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.nameText);
			startActivity(intent);
			return true;
		}
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		if (id == R.id.action_down) {
			Intent intent = new Intent(this, MyDownActivity.class);
			intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {

			// The title comes from the tab added in onCreate and the label from the matching
			// tabItems entry, so both lists must stay the same length and order.
			String title = tabLayout.getTabAt(position).getText().toString();
			return RootSeeFragment.newInstance(tabItems.get(position).label, title);
		}

		@Override
		public int getCount() {
			return tabLayout.getTabCount();
		}

	}

}
