/*
 * Checks how CommerceAPIUtils builds commerce URLs from Settings and the signed-in user's id, and
 * which URLs isRedirectionUrlCallback accepts as payment callbacks.
 */
package com.obvizo.v2.commerce.core.data.requests;

import static com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils.*;
import static org.junit.Assert.*;

import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CommerceAPIUtilsTest {

    @After
    public void signOut() {
        // Runs after each test, since the URL test signs in u1.
        GBApiUserManager.instance().logout();
    }

    @Test
    public void urlsComeFromSettingsAndTheSignedInUser() throws Exception {
        // The user id u1 goes into the order list and order detail paths.
        GBApiUserManager.instance().setLoggedIn(new JSONObject("{\"id\":\"u1\"}"));
        String front = Settings.getCommerceApiBaseUrl() + "/commerceapi/v1/front/";
        // page and per_page take the arguments in order, 2 and 20.
        assertEquals(front + "checkout/vardhman/orders/u1/?page=2&per_page=20", getListOfOrdersUrl(2, 20));
        assertEquals(front + "checkout/vardhman/orders/u1/order/o3/", getOrderDetailsUrl("o3"));
        assertEquals(front + "payment/vardhman/availableServices/", getPaymentApiAvailableServicesUrl());
        // The aggregator uses the cache base URL rather than the API base URL.
        assertEquals(Settings.getCommerceApiCacheBaseUrl() + "/commerceapi/v1/front/vardhman/aggregate/", getAggregatorUrl());
        assertEquals("https://vardhman.example/payment", getCommercePaymentBaseUrl());
        assertEquals("https://pay.vardhman.example/payment", getCommerceSecondaryPaymentBaseUrl());
        assertEquals("https://commerce.backend.example/commerceapi/v1/geo/regions/FR/69001/", GeoAPIUtils.getShippingRegionFromCountryZipcodeUrl("FR", "69001"));
    }

    @Test
    public void redirectionCallbackAcceptsEveryFormOfThePaymentBases() {
        // Four scheme or www prefixes times four hosts gives 16 accepted callbacks.
        for (String prefix : new String[]{"http://", "https://", "http://www.", "https://www."}) {
            for (String base : new String[]{"vardhman.example/payment", "pay.vardhman.example/payment",
                    "cdn.vardhman.example/payment", "m.vardhman.example/payment"}) {
                assertTrue(isRedirectionUrlCallback(prefix + base + "?orderId=o3"));
            }
        }
        // Rejected: null, blank, another path, the path under another segment, another host,
        // another scheme, and the base appearing only inside a query string.
        for (String url : new String[]{null, " ", "https://vardhman.example/pay", "https://cdn.vardhman.example/shop/payment",
                "https://other.example/payment", "ftp://vardhman.example/payment", "https://other.example/?u=https://vardhman.example/payment"}) {
            assertFalse(isRedirectionUrlCallback(url));
        }
    }
}
