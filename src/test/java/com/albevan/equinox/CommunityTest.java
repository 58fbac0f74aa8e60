package com.albevan.equinox;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.albevan.equinox.library.OnlineList;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class CommunityTest extends GameTest {

    /** The texts of each row of a view list, top to bottom, the row's texts joined by "|". */
    private static List<String> rows(ViewGroup list) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            children.add(list.getChildAt(i));
        }
        children.sort(Comparator.comparingInt(View::getTop));
        List<String> rows = new ArrayList<>();
        for (View child : children) {
            rows.add(texts(child));
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view instanceof EditText || view instanceof android.widget.Button ? "" : ((TextView) view).getText().toString();
        }
        if (!(view instanceof ViewGroup)) {
            return "";
        }
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "|").append(text);
            }
        }
        return joined.toString();
    }

    private static View screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** MainActivity once the Great Forest has its answer, so no request of it is left in flight. */
    private static MainActivity main() {
        MainActivity main = startMain();
        waitUntil(() -> !text(screen(main), R.id.txtXPValue).isEmpty());
        return main;
    }

    @Test
    public void onlineListsPlayersByXpAndFollowsChanges() throws Exception {
        loggedIn("ann@example.com", "Ann", "Mage").xp = 150;
        MainActivity main = main();
        UpdateFirebaseUserLocation online = new UpdateFirebaseUserLocation();
        online.InsertUpdate("e1", "bob@example.com", new OnlineList("Bob", 900, "Inn"));
        open(main, 7);
        RecyclerView list = (RecyclerView) screen(main).findViewById(R.id.my_recycler_view);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Bob|900|Inn", "Ann|150|Online"), rows(list));

        online.InsertUpdate("e1", "cy@example.com", new OnlineList("Cy", 400, "Bank"));
        online.setUserLocation("e1", "bob@example.com", "Healer");
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Bob|900|Healer", "Cy|400|Bank", "Ann|150|Online"), rows(list));
    }
}
