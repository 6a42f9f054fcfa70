/*
 * Checks the parsing and error rules directly, without the UI. Category names are picked by
 * LANGUAGE_CODE from a comma-separated desc, and entries without an id are skipped. Image entries
 * need both thumb and path. HttpAsyncTask reports an HTTP error code, but a null result for a
 * reply that is not the expected JSON.
 */
package com.talsavex.ximage;

import static org.junit.Assert.assertEquals;

import com.talsavex.ximage.model.Category;
import com.talsavex.ximage.model.Image;
import com.talsavex.ximage.task.HttpAsyncTask;
import com.talsavex.ximage.task.HttpTaskListener;
import com.talsavex.ximage.task.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: parsing the server's replies and reporting failed requests.
 */
public class RulesTest extends AppTestBase {

    @Test
    public void categoryNameFollowsTheLanguageAndBadEntriesAreSkipped() {
        // Index 1 picks the second comma-separated name of each desc.
        MyApplication.LANGUAGE_CODE = 1;
        List<Category> list = Category.parseFromJsonArray(
                "[{\"id\":3,\"desc\":\"Sea,海\"},{\"desc\":\"no id\"},{\"id\":4,\"desc\":\"Sky\"}]");
        // The entry without an id is dropped, leaving two.
        assertEquals(2, list.size());
        assertEquals("海", list.get(0).getName());
        // Fewer names than the language code: the whole desc.
        assertEquals("Sky", list.get(1).getName());
        // The cover URL is built from the id, 3.
        assertEquals("http://images.example/data/cover/3.jpg", list.get(0).getCoverURL());
        // Input that is not JSON gives an empty list rather than an exception.
        assertEquals(0, Category.parseFromJsonArray("not json").size());
    }

    @Test
    public void imageNeedsBothPathsAndANonObjectEndsTheList() {
        List<Image> list = Image.parseFromJsonArray(
                "[{\"thumb\":\"a.jpg\",\"path\":\"b.jpg\"},{\"thumb\":\"c.jpg\"},7,{\"thumb\":\"d\",\"path\":\"e\"}]");
        // The second entry lacks a path and parsing stops at the 7, so the valid last entry is
        // never read.
        assertEquals(1, list.size());
        // The full URL joins the host root and the path b.jpg.
        assertEquals("http://images.example/b.jpg", list.get(0).getFullURL());
        // A truncated object gives an empty list.
        assertEquals(0, Image.parseFromJsonArray("{").size());
    }

    @Test
    public void httpErrorIsAnErrorAndAMalformedReplyNoResult() throws Exception {
        final List<Object> seen = new ArrayList<Object>();
        // The stub answers 404 for the first url; the second returns an image body, which is not
        // JSON.
        for (final String url : new String[] {"http://images.example/none.jpg", "http://images.example/data/t.jpg"}) {
            HttpAsyncTask task = new HttpAsyncTask(RuntimeEnvironment.getApplication());
            task.setHttpTaskListener(new HttpTaskListener() {
                public String generateURL() {
                    return url;
                }

                public void onReceivedData(String data) {
                    seen.add(data);
                }

                public void onTaskCompleted(Result result) {
                    seen.add(result);
                }

                public void onTaskError(int code) {
                    seen.add(code);
                }
            });
            // The Integer param is ignored by the task, and THREAD_POOL_EXECUTOR is one of the
            // executors settle watches.
            task.executeOnExecutor(HttpAsyncTask.THREAD_POOL_EXECUTOR, 0);
            settle();
        }
        // Only two entries: 404 from onTaskError, then null from onTaskCompleted; onReceivedData
        // never ran, because parsing failed first.
        assertEquals(Arrays.asList(404, null), seen);
    }
}
