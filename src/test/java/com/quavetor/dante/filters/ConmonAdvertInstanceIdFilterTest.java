/*
 * Checks that ConmonAdvertInstanceIdFilter, joined to a discoverer, finds the service name of a
 * conmon advert by device Uuid and tells its observers each time an advert is added or removed.
 * The nested Discoverer makes the protected add and remove calls public so the test can feed
 * adverts by hand, and the filter is joined to it before any advert arrives.
 */
package com.quavetor.dante.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavetor.conmon.DefaultConmonAdvertisement;
import com.quavetor.conmon.InstanceId;
import com.quavetor.dante.AbstractDiscoverer;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.Networks;
import com.quavetor.ptp.Uuid;
import com.quavetor.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConmonAdvertInstanceIdFilterTest {

    /** A discoverer whose adverts the test adds and removes by hand. */
    private static class Discoverer extends AbstractDiscoverer {
        Discoverer() {
            super("test");
        }

        void add(IAdvertisement advertisement) {
            addAdvertisement(advertisement);
        }

        void remove(String serviceName) {
            removeAdvertisement(serviceName);
        }

        /**
         * These overrides do nothing or return false, so the stub needs no network and answers no
         * reconfirm requests.
         */
        @Override
        public void setNetworks(Networks networks) {
        }

        @Override
        public void reconfirm(IAdvertisement advertisement) {
        }

        @Override
        public boolean isAdhocDiscoverer() {
            return false;
        }
    }

    @Test
    void observersHearOfAddedAndRemovedAdverts() {
        Discoverer discoverer = new Discoverer();
        ConmonAdvertInstanceIdFilter filter = new ConmonAdvertInstanceIdFilter(new Log(Log.NONE));
        filter.setDiscoverer(discoverer);
        List<String> updates = new ArrayList<>();
        // Each observer call is assumed to carry an IDevices.Update, and only its type string is
        // kept, so the list size counts notifications.
        filter.addObserver((observable, value) -> updates.add(((IDevices.Update) value).getType()));
        // The lookup further down uses the six-byte Uuid, so this instance id and that Uuid must
        // stay in step for the advert to be found.
        byte[] id = {2, 0, 0, (byte) 0xff, (byte) 0xfe, 0, 1, 2};
        Uuid device = new Uuid(new byte[] {2, 0, 0, 0, 1, 2});

        discoverer.add(new DefaultConmonAdvertisement("Stage-Box", "_netaudio-cmc._udp", 1, "stage-box.local", 8800,
                new InstanceId(id, 0)));
        assertEquals("Stage-Box", filter.getAdvertServiceName(device));
        // Adding one advert gives exactly one update.
        assertEquals(1, updates.size());

        discoverer.remove("Stage-Box");
        // Once the advert is removed by service name, the lookup returns null and a second update
        // has arrived.
        assertEquals(null, filter.getAdvertServiceName(device));
        assertEquals(2, updates.size());
    }
}
