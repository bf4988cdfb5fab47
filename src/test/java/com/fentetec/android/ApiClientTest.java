/*
 * Checks ApiClient against the server replacement: how the error code is read from a response
 * body, which service attaches the cached token, and how getCategories appends and reports a
 * failure.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.controller.api.ApiClient;
import com.fentetec.android.model.Category;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.junit.Test;

public class ApiClientTest extends AppTestBase {
    private static RequestBody detail() {
        // A fixed request body; these tests judge only the status code.
        return RequestBody.create(ApiClient.MEDIA_TYPE, "{\"device_uuid\":\"d\",\"fcm_token\":\"f\"}");
    }

    @Test
    public void errorCodesAreReadFromJsonBodies() {
        assertEquals(12, ApiClient.getErrorCode("{\"error_code\": 12}"));
        // A body without the error_code key gives 0, and so does a body that is not JSON.
        assertEquals(0, ApiClient.getErrorCode("{\"error\": 12}"));
        assertEquals(0, ApiClient.getErrorCode("<html>"));
    }

    @Test
    public void onlyTheAuthorisedServiceSendsTheCachedBearerToken() throws Exception {
        // No token is cached yet, so the server answers 401.
        assertEquals(401, ApiClient.getService().retrieveDetail(detail()).execute().code());
        signIn(0);
        assertEquals(200, ApiClient.getService().retrieveDetail(detail()).execute().code());
        // The none-auth service sends no token even while one is cached.
        assertEquals(401, ApiClient.getApiNoneAuthService().retrieveDetail(detail()).execute().code());
        // An empty cached token counts as no token.
        CachedData.setString("token", "");
        assertEquals(401, ApiClient.getService().retrieveDetail(detail()).execute().code());
    }

    @Test
    public void listsAreAppendedAndFailuresReportFalse() {
        List<Category> categories = new ArrayList<>();
        categories.add(new Category(0, "All"));
        assertTrue(ApiClient.getCategories(categories));
        // The "All" entry stays first, and the three server categories are appended after it: 1 +
        // 3 = 4.
        assertEquals(4, categories.size());
        assertEquals("Food", categories.get(1).name);

        // The server rejects this token, so getCategories returns false and leaves the list at 4,
        // neither cleared nor appended to.
        CachedData.setString("token", "unknown-token");
        assertFalse(ApiClient.getCategories(categories));
        assertEquals(4, categories.size());
    }
}
