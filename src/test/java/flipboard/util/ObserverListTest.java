/*
 * Tests ObserverList and ObservableValue. In the first test, an observer removes another in the
 * middle of a notification, and the test checks that delivery still reaches every observer present
 * when notifyObservers began, and that one removal drops every copy. In the second, it checks that
 * ObservableValue hands its held value to observers as the first argument.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObserverListTest {

    @Test
    public void notifiesInOrderOnASnapshotAndRemovesEveryCopy() {
        ObserverList<Object, String, Integer> list = new ObserverList<>();
        List<String> heard = new ArrayList<>();
        ChangeObserver<Object, String, Integer> second = (o, how, arg) -> heard.add("second " + how + arg);
        // An anonymous class, because it must remove second and check the list while being
        // notified.
        ChangeObserver<Object, String, Integer> first = new ChangeObserver<Object, String, Integer>() {
            @Override
            public void onChanged(Object o, String how, Integer arg) {
                heard.add("first " + how + arg);
                list.removeObserver(second);
                // The first argument observers get is the list that notified them.
                assertSame(list, o);
            }
        };
        list.addObserver(first);
        list.addObserver(second);
        // Adding the same observer twice keeps both copies, so it is notified twice.
        list.addObserver(second);
        list.notifyObservers("a", 1);
        // second is still heard twice in round a although first removed it, so delivery runs over
        // a copy taken before the loop.
        assertEquals(List.of("first a1", "second a1", "second a1"), heard);
        // One removeObserver call dropped both copies of second, leaving only first.
        assertEquals(1, list.observerCount());
        heard.clear();
        list.notifyObservers("b", 2);
        assertEquals(List.of("first b2"), heard);
    }

    @Test
    public void observableValueHandsOnItsValue() {
        ObservableValue<String, String, Object> value = new ObservableValue<>("the value");
        List<Object> seen = new ArrayList<>();
        // Records the first argument, which must be the wrapped value and not the ObservableValue
        // itself.
        value.addObserver((o, how, arg) -> seen.add(o));
        value.notifyObservers("changed", null);
        assertEquals(List.of("the value"), seen);
    }
}
