package nc.patchmanager.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.service.loganalyze.Filter;

/**
 * The patch repository's index (patch/repository/patchrespostoryindex.xml): what an upload writes
 * reads back as the patch's metadata, a second patch with an id already there is refused and the
 * stored one kept, a delete takes the patch out (the last one, the file), and a write that breaks
 * off leaves the index as it was, from its .bak copy.
 */
public class RespositoryManagerTest {

	/**
	 * A single shared instance; PatchDirs.clear before each test keeps tests from seeing each
	 * other's patches.
	 */
	private final RespositoryManager rm = RespositoryManager.getInstance();

	@Before
	public void clear() {
		// This empties BASE, so each test starts with no index and no stored jars.
		PatchDirs.clear();
	}

	private static String fields(HashVO vo) {
		StringBuilder sb = new StringBuilder();
		for (String name : new String[] { "id", "patchname", "apply", "modules", "description", "resource" })
			sb.append(vo.getStringValue(name)).append('|');
		return sb.toString();
	}

	@Test
	public void theIndexKeepsWhatUploadWritesUntilDeleted() throws Exception {
		assertTrue(rm.upload(PatchDirs.patch("A1", "x")));
		assertTrue(rm.upload(PatchDirs.patch("B2", "x")));
		// A null filter returns every patch.
		HashVO[] vos = rm.queryPatch(null);
		assertEquals(2, vos.length);
		// A1, uploaded first, comes first. apply is false until applied, "&amp;" reads back as
		// "&", and resource lists the jar's class and file.
		assertEquals("A1|A1.jar|false|demo|demo & more|nc.demo.Hello.class;modules/demo/lib/demo.properties|", fields(vos[0]));
		assertEquals("B2", rm.queryPatch(new Filter[] { new Filter("id", "=", "B2") })[0].getStringValue("id"));
		assertTrue(new File(Env.PATCH_REPOSITORY_DIR, "patch/B2/B2.jar").isFile());
		// The method name delPacth is as the class has it.
		assertTrue(rm.delPacth("A1", Env.PATCH_INDEX_FILE));
		vos = rm.queryPatch(null);
		assertEquals(1, vos.length);
		assertEquals("B2", vos[0].getStringValue("id"));
		assertTrue(rm.delPacth("B2", Env.PATCH_INDEX_FILE));
		// Deleting the last patch removes the index and its .bak.
		assertFalse(new File(Env.PATCH_INDEX_FILE).exists());
		assertFalse(new File(Env.PATCH_INDEX_FILE_BACKUP).exists());
	}

	@Test
	public void aPatchWhoseIdIsThereIsRefused() throws Exception {
		FileVO first = PatchDirs.patch("C3", "x");
		rm.upload(first);
		try {
			// Same id with different content; the first jar must stay unchanged.
			rm.upload(PatchDirs.patch("C3", "y"));
			fail();
		} catch (RemoteException e) {
			assertEquals("same id!", e.getMessage());
		}
		assertEquals(1, rm.queryPatch(null).length);
		// the refused upload leaves the stored patch as it was
		assertArrayEquals(first.getContent(), Files.readAllBytes(new File(Env.PATCH_REPOSITORY_DIR, "patch/C3/C3.jar").toPath()));
	}

	@Test
	public void aWriteThatBreaksOffLeavesTheIndexAsItWas() throws Exception {
		rm.upload(PatchDirs.patch("D4", "x"));
		File index = new File(Env.PATCH_INDEX_FILE);
		byte[] before = Files.readAllBytes(index.toPath());
		// a missing record fails the write after the file was opened for it
		rm.writeToXmlPatchIdxWithBackup(new HashVO[] { null });
		// The index is restored from its .bak copy.
		assertArrayEquals(before, Files.readAllBytes(index.toPath()));
		rm.writeToXmlPatchIdxWithBackup(new HashVO[] { null }, index);
		assertArrayEquals(before, Files.readAllBytes(index.toPath()));
	}
}
