/*
 * Overrides the configuration hook of DetailActivity by reading a JSON string from the launching
 * intent. It copies the page base URL, Xsoup selectors, preferred tab index, ordered info-field
 * selectors and source URL into the inherited fields. DetailActivity.parseDetailPage calls this
 * hook before it fetches the page, so every value set here steers that scrape.
 */
package com.cyrovia.md5.app.video;

import app.StringDecoder;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonDetailActivity extends DetailActivity {
    @Override
    public void parseExtras() {
        try {
            // All keys are StringDecoder results, and the whole configuration travels as one JSON
            // string extra.
            String extras = getIntent().getStringExtra(StringDecoder.decode(new byte[0], new byte[0]));
            JSONObject jsonObject;
            JSONObject selectors;
            JSONArray jsonArray;
            List<String> list;

            jsonObject = new JSONObject(extras);
            this.baseUrl = jsonObject.optString(StringDecoder.decode(new byte[0], new byte[0]));
            selectors = jsonObject.optJSONObject(StringDecoder.decode(new byte[0], new byte[0]));

            this.summarySelector = selectors.optString(StringDecoder.decode(new byte[0], new byte[0]));
            this.coverSelector = selectors.optString(StringDecoder.decode(new byte[0], new byte[0]));
            this.seriesSelector = selectors.optString(StringDecoder.decode(new byte[0], new byte[0]));
            this.seriesListSelector = selectors.optString(StringDecoder.decode(new byte[0], new byte[0]));
            // A missing key yields 0, which setupTabs treats as keeping the first tab.
            this.selectedTabIndex = selectors.optInt(StringDecoder.decode(new byte[0], new byte[0]), 0);
            jsonArray = selectors.optJSONArray(StringDecoder.decode(new byte[0], new byte[0]));
            list = new LinkedList<>();
            // Array order is kept because parseDetailPage assigns the info fields by position.
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
            this.episodeSelectors = list;

            this.sourceUrl = jsonObject.optString(StringDecoder.decode(new byte[0], new byte[0]));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
