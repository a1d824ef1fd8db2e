/*
 * Chooses which dialog fragment to show for a title and a rename value, and derives the text
 * shared at the start and end of a list of URLs. showVideoDialog passes AppConstants.emptyText as
 * the rename into showDialogFor. showDialogFor then either opens ParseVideoFragment directly, or
 * first shows Conv2PcUrlFrag and opens ParseVideoFragment once its callback returns a URL.
 * extractTitleAffixes returns the prefix and suffix, read from SPUtil storage when cached or
 * computed from the list and then stored.
 */
package app.video.parse;

import app.StringDecoder;
import app.util2.AppConstants;
import app.util2.CommonUtils;
import app.model.api.UrlInfo;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.fragment.Conv2PcUrlFrag;
import com.cyrovia.md5.fragment.ParseVideoFragment;

import java.util.List;

/**
 * 显示解析页面
 */
public class ParseDialogHelper
{
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * The argument order is swapped here: its rename becomes the fragment's title, and its title
     * becomes the fragment's rename. The Conv2PcUrlFrag callback relies on this, so the returned
     * URL ends up as ParseVideoFragment's title while the original rename is kept.
     */
    private void showParseDialog(String title, FragmentManager childFragmentManager, String rename)
    {
        showParseFragment(rename, title, childFragmentManager);
    }

    /***
     * 寻找地址的前缀和后缀，提取到固定的内容作为前缀和后缀
     */
    public String[] extractTitleAffixes(List<UrlInfo> urlInfos)
    {
        // Slot 0 holds the prefix and slot 1 the suffix. A slot stays null when nothing is
        // computed for it, for example when the list has six or fewer entries.
        String[] affixes = new String[2];
        String cacheKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        String resultKey = "";
        String resultSuffix = "";
        String firstUrl = null;
        // The per-site cache key is the stored value cut by truncateAfterMarker. The suffix and
        // prefix entries are kept under this key plus their own decoded endings.
        String key = CommonUtils.truncateAfterMarker((String) SPUtil.get(cacheKey, ""));
        String rsf = (String) SPUtil.get(key + StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        String rsk = (String) SPUtil.get(key + StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        // The cache is used when either stored value is non-empty, so a cached empty half is
        // returned as an empty string. Recomputation happens only when both are empty.
        if (TextUtils.isEmpty(rsf) && TextUtils.isEmpty(rsk))
        {
            if (urlInfos.size() > 6)
            {
                firstUrl = urlInfos.get(0).getUrl();
                if (!TextUtils.isEmpty(firstUrl))
                {
                    //找后缀
                    int start = firstUrl.length() - 2;
                    // Candidates grow leftward from the last two characters of the first URL. A
                    // candidate passes if each of the first 200 URLs contains it anywhere, not
                    // only at the end. Example: first URL "a/x1.mp4" and another "b/y2.mp4" give
                    // "p4", "mp4" and ".mp4", then "1.mp4" fails, so ".mp4" is kept. If the loop
                    // reaches start 2 without a failure, no suffix is stored.
                    while (start > 2)
                    {
                        boolean has = true;
                        String item = firstUrl.substring(start);
                        // Every URL in the scanned range must have a non-null getUrl, because
                        // contains is called on it.
                        for (int j = 0; j < urlInfos.size() && j < 200; j++)
                        {
                            if (!urlInfos.get(j).getUrl().contains(item))
                            {
                                has = false;
                                break;
                            }
                        }
                        if (!has)
                        {
                            // The length check protects substring when the very first candidate
                            // failed and resultSuffix is still empty. In that case an empty suffix
                            // is stored.
                            if (resultSuffix.matches(StringDecoder.decode(new byte[]{}, new byte[]{})) && resultSuffix.length() > 0)
                            {
                                resultSuffix = resultSuffix.substring(1);//去掉符号
                            }
                            affixes[1] = resultSuffix;
                            // 保存后缀
                            SPUtil.put(key + StringDecoder.decode(new byte[]{}, new byte[]{}), resultSuffix);
                            break;
                        }
                        // The trimmed candidate is only kept after it has passed. The value stored
                        // on failure is therefore the longest candidate that passed.
                        resultSuffix = item.trim();
                        start--;
                    }
                    //找前缀
                    for (int i = 1; i < firstUrl.length(); i++)
                    {
                        boolean has = true;
                        String item = firstUrl.substring(0, i);
                        for (int j = 0; j < urlInfos.size() && j < 200; j++)
                        {
                            if (!urlInfos.get(j).getUrl().contains(item))
                            {
                                has = false;
                                break;
                            }
                        }
                        if (!has)
                        {
                            // When the last passing prefix matches the decoded pattern, its final
                            // character is dropped, mirroring how the suffix drops its first
                            // character.
                            if (resultKey.matches(StringDecoder.decode(new byte[]{}, new byte[]{})) && resultKey.length() > 0)
                            {
                                resultKey = resultKey.substring(0, resultKey.length() - 1);
                            }
                            affixes[0] = resultKey;
                            // 保存前缀
                            SPUtil.put(key + StringDecoder.decode(new byte[]{}, new byte[]{}), resultKey);
                            break;
                        }
                        resultKey = item.trim();
                    }
                }
            }
        }
        else
        {
            affixes[0] = rsk;
            affixes[1] = rsf;
        }
        return affixes;
    }


    public void showVideoDialog(String title, @NonNull FragmentManager fm)
    {
        showDialogFor(title, AppConstants.emptyText, fm);
    }

    /**
     * There are three outcomes. If the rename matches its pattern, the parse fragment opens at
     * once. Otherwise, if the title matches a second pattern, Conv2PcUrlFrag runs first. Anything
     * else also opens the parse fragment directly.
     */
    public void showDialogFor(String title, String rename, @NonNull FragmentManager fm)
    {
        if (rename.matches(StringDecoder.decode(new byte[]{}, new byte[]{})))
        {
            showParseFragment(title, rename, fm);
        }
        else
        {
            if (title.matches(StringDecoder.decode(new byte[]{}, new byte[]{})))
            {
                Conv2PcUrlFrag parseFragment = Conv2PcUrlFrag.newInstance(title);
                parseFragment.setCallback((cb_url) ->
                {
                   // The URL returned by the callback becomes the fragment title through the
                   // argument swap in showParseDialog.
                   showParseDialog(rename, fm, cb_url);
                });
                parseFragment.show(fm, StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            else
            {
                showParseFragment(title, rename, fm);
            }
        }
    }

    public final void showParseFragment(String title, String rename, @NonNull FragmentManager fm)
    {
        ParseVideoFragment parseFragment = ParseVideoFragment.newInstance(title, rename);
        // The fragment is shown under a fixed decoded tag.
        parseFragment.show(fm, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
}
