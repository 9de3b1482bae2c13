/*
 * Checks the photo, album and category parsers end to end against the server held in the inherited
 * server field, asserting the exact ids, counts and flags they return for a known data set. Votes
 * and favourites are recorded under one device number, so within a test each toggle changes what
 * later calls and favourites lists return. Most assertions compare id lists in order, which also
 * pins the sort and paging each call asks for. The last test stops that server and expects an
 * empty result rather than an error.
 */
package com.miriria.coc.tips.layouts.parser;

import com.miriria.coc.tips.AppTestBase;
import com.miriria.coc.tips.common.Keys;
import com.miriria.coc.tips.layouts.models.*;
import com.miriria.lib.helper.HttpHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/** The parsers against the stand-in server, whose data starts afresh for each test. */
public class PhotoApiClientTest extends AppTestBase {
    /**
     * Base address for the direct HttpHelper calls in the last test; the parsers build their own
     * URLs.
     */
    private static final String API = "http://api.photoservice.example/PhotoApi/";
    /**
     * The device number every vote and favourite below is recorded under, so the favourites lists
     * only show what this test marked.
     */
    private final String dev = Keys.getDeviceNumber(RuntimeEnvironment.getApplication());

    private static List<Integer> ids(List<?> items) {
        List<Integer> ids = new ArrayList<>();
        // Keeps the server's order so the tests can assert it; any item that is not a Photo or
        // Album is cast to Category, so another type throws ClassCastException.
        for (Object o : items) ids.add(o instanceof Photo ? ((Photo) o).id : o instanceof Album ? ((Album) o).id : ((Category) o).id);
        return ids;
    }

    @Test
    public void photoVoteAndFavouriteToggleAndTheFavouritesListFollows() {
        // Voting toggles: the first call turns the vote on and raises 1003 from 75 to 76, and the
        // second call with the same device turns it off and goes back to 75.
        APIResponse on = PhotoParser.votePhoto(1003, dev);
        assertTrue(on.Success && on.isVote);
        assertEquals(76, on.Photo.voteCount);
        APIResponse off = PhotoParser.votePhoto(1003, dev);
        assertFalse(off.isVote);
        assertEquals(75, off.Photo.voteCount);

        assertTrue(PhotoParser.favoritePhoto(1003, dev).isFavorite);
        assertTrue(PhotoParser.favoritePhoto(2001, dev).isFavorite);
        // The newest favourite comes first: 2001 was marked after 1003, so it leads the list.
        assertEquals(asList(2001, 1003), ids(PhotoParser.getListPhotosFavorites(dev, 0, 10, Keys.CatTypeId)));
        APIResponse detail = PhotoParser.getPhotoById(1003, dev);
        // The detail call reports this device's state: still a favourite, but the vote was toggled
        // off above.
        assertTrue(detail.isFavorite && !detail.isVote);
        assertFalse(PhotoParser.favoritePhoto(1003, dev).isFavorite);
        assertEquals(asList(2001), ids(PhotoParser.getListPhotosFavorites(dev, 0, 10, Keys.CatTypeId)));
    }

    @Test
    public void photoListsPageFilterSortSearchAndSuggest() {
        // The second argument is a page index, not an offset: page 0 of size 4 gives the four
        // newest map photos and page 1 the last two of the six.
        assertEquals(asList(1006, 1005, 1004, 1003), ids(PhotoParser.getListPhotoAll(Keys.SortNew, 0, 4, 0, Keys.CatMap, Keys.CatTypeId)));
        assertEquals(asList(1002, 1001), ids(PhotoParser.getListPhotoAll(Keys.SortNew, 1, 4, 0, Keys.CatMap, Keys.CatTypeId)));
        // A nonzero fourth argument (101) with category 0 narrows the list to 1002 and 1001.
        assertEquals(asList(1002, 1001), ids(PhotoParser.getListPhotoAll(Keys.SortNew, 0, 100, 101, 0, Keys.CatTypeId)));
        // A type id of 0 still returns the mods, oldest id first.
        assertEquals(asList(2001, 2002, 2003, 2004, 2005), ids(PhotoParser.getListPhotoAll(Keys.SortOld, 0, 100, 0, Keys.CatMods, 0)));
        // Vote order depends only on the data set's vote counts, not on id.
        assertEquals(asList(1004, 1002, 1005, 1001, 1003, 1006), ids(PhotoParser.getListPhotoAll(Keys.SortVote, 0, 100, 0, Keys.CatMap, 0)));

        assertEquals(asList(1002, 1001), ids(PhotoParser.getListPhotosSearch("parkour", 0, 10)));
        assertEquals(asList(3004, 3003, 3002, 3001), ids(PhotoParser.getListPhotosAuto(Keys.CatTypeId, Keys.CatSkins, 0)));
        assertEquals(asList(1004, 1003), ids(PhotoParser.getListPhotoByAlbum(102)));
    }

    @Test
    public void photoDetailRandomRowDownloadsAndUnknownIds() {
        // 1001 is the last in the newest-first order, so its previous neighbour is the newer 1002
        // and it has no next one (0); 1004 sits between 1005 and 1003.
        APIResponse last = PhotoParser.getPhotoById(1001, dev);
        assertEquals("Parkour Run", last.Photo.name);
        assertEquals(asList(1101, 1102), ids(last.Photo.PhotoList));
        assertEquals(1002, last.prevId);
        assertEquals(0, last.nextId);
        APIResponse mid = PhotoParser.getPhotoById(1004, dev);
        assertEquals(1005, mid.prevId);
        assertEquals(1003, mid.nextId);

        // The random row never repeats the shown photo and stays in its category.
        List<Photo> random = PhotoParser.getListPhotoRandom(1004, 0, Keys.CatMap, 3, Keys.CatTypeId);
        assertEquals(3, random.size());
        for (Photo p : random)
            assertTrue(p.id != 1004 && p.categoryId == Keys.CatMap);

        // The download count goes up by one and the new value is kept, as the following detail
        // call shows.
        assertEquals(4301, PhotoParser.updateDownload(1003).Photo.downCount);
        assertEquals(4301, PhotoParser.getPhotoById(1003, dev).Photo.downCount);

        // Unknown ids come back as a response with Success false rather than an exception.
        assertFalse(PhotoParser.getPhotoById(999999, dev).Success);
        assertFalse(PhotoParser.votePhoto(999999, dev).Success);
        assertFalse(AlbumParser.getAlbumDetailsById(999999, dev).Success);
    }

    @Test
    public void albumsAndCategories() {
        assertEquals(asList(101, 102, 103), ids(AlbumParser.getListAlbumByCatId(Keys.CatMap)));
        // Page 1 of size 2 skips the first two map albums (101, 102), leaving 103.
        assertEquals(asList(103), ids(AlbumParser.getListAlbumByCatIdPaging(Keys.CatMap, 1, 2)));
        assertEquals(asList(502, 501, 402), ids(AlbumParser.getListAlbumAll(Keys.SortNew, 0, 3)));
        // Page 2 of size 2 starts at the fifth album in newest order, after 502, 501, 402 and one
        // more.
        assertEquals(asList(302, 301), ids(AlbumParser.getListAlbumAll(Keys.SortNew, 2, 2)));
        assertEquals(asList(501, 502), ids(AlbumParser.getListAlbumSearch("install", 0, 10)));

        APIResponse album = AlbumParser.getAlbumDetailsById(102, dev);
        assertEquals("Adventure", album.Album.name);
        assertEquals(asList(1004, 1003), ids(album.PhotoList));
        APIResponse voted = AlbumParser.voteAlbum(102, dev);
        assertTrue(voted.isVote);
        // Album votes toggle like photo votes: 21 rises to 22 and the second call drops it back to
        // 21.
        assertEquals(22, voted.Album.voteCount);
        assertEquals(21, AlbumParser.voteAlbum(102, dev).Album.voteCount);
        assertTrue(AlbumParser.favoriteAlbum(102, dev).isFavorite);
        assertEquals(asList(102), ids(AlbumParser.getListAlbumFavorites(dev, 0, 10)));
        assertFalse(AlbumParser.favoriteAlbum(102, dev).isFavorite);
        assertTrue(AlbumParser.getListAlbumFavorites(dev, 0, 10).isEmpty());

        // Categories come back in ascending id order.
        assertEquals(asList(82, 83, 84, 85, 86), ids(CategoryParser.getListCategories()));
    }

    @Test
    public void aDownServerGivesNoAnswerNotTheLastOne() {
        // While the server runs, the same call returns all six map photos.
        assertEquals(6, PhotoParser.getListPhotoAll(Keys.SortNew, 0, 100, 0, Keys.CatMap, Keys.CatTypeId).size());
        assertNotNull(HttpHelper.makeServiceCall(API + "getListCategories", HttpHelper.GET));
        // An unreachable port gives null instead of throwing.
        assertNull(HttpHelper.makeServiceCall("http://127.0.0.1:9/PhotoApi/getListCategories", HttpHelper.GET));
        server.stop();
        // the home screen must get no answer (its error panel), not the previous page again
        assertTrue(PhotoParser.getListPhotoAll(Keys.SortNew, 0, 100, 0, Keys.CatMap, Keys.CatTypeId).isEmpty());
    }
}
