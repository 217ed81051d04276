/*
 * Robolectric tests for two models: ResponseCode.fromInt's lookup of codes and the Branch
 * Parcelable round trip. parcelled writes a Branch, rewinds the parcel and reads it back through
 * CREATOR, and the test then compares the copy field by field.
 */
package com.miterix.turismo.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void responseCodeFromIntGivesEachCodesMessageOrUnknownError() {
        // Code 2 gives its own message, 500 gives SERVER_ERROR and 7 gives UNKNOWN_ERROR.
        assertEquals("El token ha expirado", ResponseCode.fromInt(2).getMessage());
        assertEquals(ResponseCode.SERVER_ERROR, ResponseCode.fromInt(500));
        assertEquals(ResponseCode.UNKNOWN_ERROR, ResponseCode.fromInt(7));
    }

    static Branch parcelled(Branch branch) {
        Parcel parcel = Parcel.obtain();
        branch.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is set back to 0 before
        // reading. Without this, the copy would be read from past the data.
        parcel.setDataPosition(0);
        return Branch.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void branchParcelKeepsItsOwnFieldsButNotBusinessOrPhones() {
        Branch branch = new Branch();
        branch.setId(7);
        branch.setBusinessId(410);
        branch.setAddress("San Martín 2020");
        branch.setHasCardImage(true);
        Location location = new Location();
        location.setLat(-31.6);
        branch.setLocation(location);
        Metadata lugar = new Metadata();
        lugar.setName("Lugar");
        branch.setMetadata(new Metadata[]{lugar});
        // A /Date(n)/ string comes back from getDeleteDate as a Date of n milliseconds, here
        // 1500000000000.
        branch.setDeleteDate("/Date(1500000000000)/");
        branch.setBusiness(new Business());
        branch.setPhones(new Phone[]{new Phone()});

        Branch copy = parcelled(branch);
        assertEquals(7, copy.getId());
        assertEquals(410, copy.getBusinessId());
        assertEquals("San Martín 2020", copy.getAddress());
        assertTrue(copy.getHasCardImage());
        assertEquals(-31.6, copy.getLocation().getLat(), 0);
        assertEquals("Lugar", copy.getMetadata()[0].getName());
        assertEquals(1500000000000L, copy.getDeleteDate().getTime());
        // The business is not carried across, and phones come back as an empty array rather than
        // null.
        assertNull(copy.getBusiness());
        assertEquals(0, copy.getPhones().length);

        // A delete date that is not in /Date(n)/ form comes back null after the round trip.
        branch.setDeleteDate("never");
        assertNull(parcelled(branch).getDeleteDate());
    }
}
