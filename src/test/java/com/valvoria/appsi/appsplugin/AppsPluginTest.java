/*
 * Tests the built-in apps plugin's content providers through the application's ContentResolver,
 * with two apps installed before each test. The tests cover the all-apps list and its label order,
 * bulk insert, query and delete of favourites, a PNG icon stream at a requested size, and the
 * error for an unknown component. The icon test reads the provider's stream through readPng, which
 * other tests can also call because it is public and static.
 */
package com.valvoria.appsi.appsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.HomeRegistries;

/**
 * The built-in apps plugin's providers, as declared in the manifest, with two apps installed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsPluginTest {

    static final Uri ALL = Uri.parse("content://com.valvoria.appsi.appsplugin.all");
    static final Uri FAVORITES = Uri.parse("content://com.valvoria.appsi.appsplugin.favorites");
    static final String ICON = "content://com.valvoria.appsi.appsplugin.icon/icon/";

    ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // Called first in each setUp, so the two installApp calls below start from the same
        // registry state in every test.
        HomeRegistries.forget();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Beta is installed before Alpha, so if the query returns Alpha first, that order comes
        // from the labels and not from the install order.
        HomeRegistries.installApp("org.example.beta", "Beta");
        HomeRegistries.installApp("org.example.alpha", "Alpha");
    }

    @Test
    public void allListsInstalledAppsByLabel() {
        List<String> titles = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        Cursor c = resolver.query(ALL, null, null, null, null);
        while (c.moveToNext()) {
            titles.add(c.getString(c.getColumnIndex("title")));
            ids.add(c.getString(c.getColumnIndex("_internalId")));
        }
        c.close();
        int alpha = titles.indexOf("Alpha");
        int beta = titles.indexOf("Beta");
        // The test uses indexOf and does not assume that only these two rows come back; it
        // requires only that both are present and that Alpha comes before Beta.
        assertTrue(alpha >= 0 && beta > alpha);
        // installApp was given only the package, and the provider reports the component as
        // package, slash, then the fully qualified class package.Main.
        assertEquals("org.example.beta/org.example.beta.Main", ids.get(beta));
    }

    @Test
    public void favoriteInsertedReadsBackInOrder() {
        ContentValues second = new ContentValues();
        second.put("_internalId", "org.example.alpha/.Main");
        second.put("_id", 1);
        ContentValues first = new ContentValues();
        first.put("_internalId", "org.example.beta/.Main");
        first.put("_id", 0);
        // The rows go in with _id 1 first and _id 0 second; the query below expects Beta (_id 0)
        // first, so the read order follows _id and not the insert order.
        resolver.bulkInsert(FAVORITES, new ContentValues[]{second, first});

        Cursor c = resolver.query(FAVORITES, null, null, null, null);
        assertEquals(2, c.getCount());
        c.moveToNext();
        assertEquals("Beta", c.getString(c.getColumnIndex("title")));
        c.moveToNext();
        assertEquals("Alpha", c.getString(c.getColumnIndex("title")));
        // The favourite was stored with the short form org.example.alpha/.Main and comes back with
        // the class name expanded.
        assertEquals("org.example.alpha/org.example.alpha.Main",
                c.getString(c.getColumnIndex("_internalId")));
        c.close();

        // A delete with a null selection removes every favourite, so the next query must have no
        // rows.
        resolver.delete(FAVORITES, null, null);
        c = resolver.query(FAVORITES, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void iconIsPngOfAskedSize() throws Exception {
        // Uri.encode escapes the slash in the component, so the component stays one path segment;
        // 40 by 30 is not square, so swapping width and height would fail the test.
        Uri uri = Uri.parse(ICON + Uri.encode("org.example.alpha/.Main") + "?icon_width=40&icon_height=30");
        InputStream in = resolver.openInputStream(uri);
        byte[] png = readPng(in);
        in.close();
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
    }

    /**
     * Reads a PNG from the provider's pipe up to its IEND chunk. Under Robolectric the pipe is a
     * file that the writer thread may still be filling.
     */
    public static byte[] readPng(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The deadline is five seconds; if IEND never arrives, the bytes read so far are returned
        // and decoding them may fail.
        long end = System.currentTimeMillis() + 5000;
        // ISO-8859-1 turns each byte into one char, so the chunk name can be found in binary data;
        // the check runs again on the whole buffer after each read.
        while (!out.toString("ISO-8859-1").contains("IEND") && System.currentTimeMillis() < end) {
            int n = in.read(buffer);
            if (n > 0) {
                out.write(buffer, 0, n);
            } else {
                // A read of 0 or -1 can mean the writer has not caught up yet, so the loop waits
                // 10 ms and reads again instead of stopping.
                Thread.sleep(10);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void unknownComponentGivesNoIcon() throws Exception {
        Uri uri = Uri.parse(ICON + Uri.encode("org.example.gone/.Main") + "?icon_width=40&icon_height=40");
        try {
            resolver.openInputStream(uri);
            fail("icon served for an unknown component");
        } catch (FileNotFoundException expected) {
            // The provider's error message must name the package it could not resolve.
            assertTrue(expected.getMessage().contains("org.example.gone"));
        }
    }
}
