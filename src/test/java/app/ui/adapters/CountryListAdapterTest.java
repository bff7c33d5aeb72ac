package app.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easy.customer.models.datamodels.Country;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CountryListAdapterTest {

    private static List<String> search(CountryListAdapter adapter, String query) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        adapter.getFilter().filter(query, count -> done.set(true));
        for (int i = 0; i < 200 && !done.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        for (Country country : adapter.getCountries()) {
            names.add(country.getCountryName());
        }
        assertEquals(names.size(), adapter.getItemCount());
        return names;
    }

    @Test
    public void searchKeepsCountriesWhoseNameOrCodeMatches() throws InterruptedException {
        ArrayList<Country> countries = new Gson().fromJson("["
                        + "{\"country_name\":\"Ethiopia\",\"country_phone_code\":\"+251\"},"
                        + "{\"country_name\":\"India\",\"country_phone_code\":\"+91\"},"
                        + "{\"country_name\":\"United Kingdom\",\"country_phone_code\":\"+44\"},"
                        + "{\"country_name\":\"United States\",\"country_phone_code\":\"+1\"}]",
                new TypeToken<ArrayList<Country>>() { }.getType());
        CountryListAdapter adapter = new CountryListAdapter(countries);

        assertEquals(Arrays.asList("United Kingdom", "United States"), search(adapter, "uNITed"));
        assertEquals(Arrays.asList("India"), search(adapter, "+91"));
        assertEquals(4, search(adapter, "").size());
    }
}
