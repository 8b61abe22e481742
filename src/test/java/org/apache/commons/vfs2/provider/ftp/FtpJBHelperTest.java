/*
 * Tests FtpJBHelper against a real embedded server. Each test gets a fresh temporary root holding
 * dir/a.txt and dir/b.txt, served by FtpJBHelperExample.serve and logged into with connect. The
 * listing tests check the returned names and that the flag chooses between MLSD facts and
 * Unix-style LIST lines. The timestamp tests check the result on the local file itself. tearDown
 * restores the default time zone, which one test changes, and then stops the server.
 */
package org.apache.commons.vfs2.provider.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpJBHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Captured when the test instance is built, before any test changes the default, so tearDown
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private FtpServer server;
    private FTPClient client;
    private File file;

    @Before
    public void setUp() throws Exception {
        // Kept as a field so the timestamp tests can read a.txt's lastModified directly from disk.
        file = new File(folder.newFolder("dir"), "a.txt");
        file.createNewFile();
        new File(file.getParentFile(), "b.txt").createNewFile();
        // Serving the root rather than dir makes "dir/..." paths relative to the FTP home.
        server = FtpJBHelperExample.serve(folder.getRoot());
        client = FtpJBHelperExample.connect(new FTPClient(), server);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.stop();
    }

    /**
     * Names are compared as a set because listing order is not fixed. The raw pattern is only
     * matched against the first entry, and that raw line doubles as the failure message.
     */
    private static void assertListing(FTPFile[] files, String raw) {
        Set<String> names = new HashSet<>();
        for (FTPFile file : files) {
            names.add(file.getName());
        }
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt")), names);
        // The set check above fails first on an empty listing, so files[0] exists here.
        assertTrue(files[0].getRawListing(), files[0].getRawListing().matches(raw));
    }

    @Test
    public void listsFolderByPathWithMlsdOrForcedList() throws IOException {
        assertListing(FtpJBHelper.listFiles("dir", client, false), ".*Type=file.*");
        assertListing(FtpJBHelper.listFiles("dir", client, true), "-rw.*");
    }

    @Test
    public void listsCurrentDirectory() throws IOException {
        assertTrue(client.changeWorkingDirectory("dir"));
        assertListing(FtpJBHelper.listFiles(client, false), ".*Type=file.*");
        assertListing(FtpJBHelper.listFiles(client, true), "-rw.*");
    }

    @Test
    public void mfmtSetsTimeInGmtWithoutMillis() throws IOException {
        // A zone away from GMT shows that the time sent does not follow the local default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        FtpJBHelper.changeModificationTimestamp(client, "dir/a.txt", 1500000000999L);
        // The command carries whole seconds, so 1500000000999 loses its 999 ms and the file gets
        // 1500000000000.
        assertEquals(1500000000000L, file.lastModified());
    }

    @Test(expected = IOException.class)
    public void mfmtOnMissingFileThrows() throws IOException {
        FtpJBHelper.changeModificationTimestamp(client, "dir/none.txt", 1500000000999L);
    }

    @Test
    public void mdtmWithoutMfmtSendsTimeThenPathAndThrowsOnRefusal() throws IOException {
        long before = file.lastModified();
        // Hiding MFMT from feature checks forces the helper onto its MDTM route. This server
        // refuses that form, so the file must keep its old time.
        FTPClient noMfmt = FtpJBHelperExample.connect(new FTPClient() {
            @Override
            public boolean hasFeature(String feature) throws IOException {
                return !"MFMT".equals(feature) && super.hasFeature(feature);
            }
        }, server);
        try {
            FtpJBHelper.changeModificationTimestamp(noMfmt, "dir/a.txt", 1500000000999L);
            fail();
        } catch (IOException e) {
            // The message must carry the 550 reply and the 14-digit GMT time followed by the path.
            assertTrue(e.getMessage(), e.getMessage().contains("550") && e.getMessage().contains("20170714024000 dir/a.txt"));
        }
        assertEquals(before, file.lastModified());
    }
}
