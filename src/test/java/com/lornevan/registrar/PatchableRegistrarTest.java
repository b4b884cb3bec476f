/*
 * Checks that PatchableRegistrar builds handlers on demand from property patches that map message
 * ids to handler class names. The tests cover plain files, class-path resources, streams and XML
 * properties, including reread after a file change. They also check that built handlers are cached
 * and that direct register, deregister and clear work without a patch.
 */
package com.lornevan.registrar;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lornevan.registrar.patch.PropertiesMsgPatch;
import com.lornevan.registrar.patch.XMLPropertiesMsgPatch;

public class PatchableRegistrarTest {
	private static final String HANDLER = Handler.class.getName();

	/**
	 * The arg field shows which constructor the patch used; the no-argument form stores "none".
	 */
	public static class Handler implements IMsgHandler {
		public final String arg;

		public Handler() {
			this("none");
		}

		public Handler(String arg) {
			this.arg = arg;
		}

		public boolean handleMsg(int cmdId, Object msg) {
			return true;
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The file name is always the same, so a later call replaces the earlier mapping.
	 */
	private File write(String text) throws IOException {
		File file = new File(folder.getRoot(), "handlers.properties");
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	@Test
	public void fileMapsIdsToHandlersBuiltWithTheArguments() throws IOException {
		// The key 0x1f is looked up below as "31", so this plain properties patch reads hex keys.
		File file = write("16=" + HANDLER + "\n0x1f=" + HANDLER + "\n");
		PatchableRegistrar registrar = new PatchableRegistrar(new PropertiesMsgPatch(file.getPath(),
				new Class[] { String.class }, new Object[] { "arg" }));
		// Handlers are built lazily, so id 16 is not held until its first lookup.
		assertFalse(registrar.contains(16));
		IMsgHandler handler = registrar.getMsgHandler(16);
		assertEquals("arg", ((Handler) handler).arg);
		// The string id "16" reaches the same cached instance as the int 16.
		assertSame(handler, registrar.getMsgHandler("16"));
		assertTrue(registrar.contains(16));
		assertNotNull(registrar.getMsgHandler("31"));
		assertNull(registrar.getMsgHandler(99));
		assertNull(registrar.getMsgHandler("abc"));
		// Unknown and non-numeric ids return null and are not kept, so only 16 and 31 count.
		assertEquals(2, registrar.size());
	}

	@Test
	public void classPathResourceAndStreamAreRead() {
		PatchableRegistrar fromResource = new PatchableRegistrar(
				new PropertiesMsgPatch("com/lornevan/registrar/handlers.properties"));
		assertEquals("none", ((Handler) fromResource.getMsgHandler(16)).arg);
		PropertiesMsgPatch fromStream = new PropertiesMsgPatch(new ByteArrayInputStream(("7=" + HANDLER).getBytes()),
				new Class[] { String.class }, new Object[] { "s" });
		assertEquals("s", ((Handler) fromStream.patchMsgHandler(7)).arg);
	}

	@Test
	public void rereadSeesAChangedFile() throws IOException {
		File file = write("16=" + HANDLER + "\n");
		PropertiesMsgPatch patch = new PropertiesMsgPatch(file.getPath());
		patch.setReread(true);
		PatchableRegistrar registrar = new PatchableRegistrar(patch);
		assertNotNull(registrar.getMsgHandler(16));
		assertNull(registrar.getMsgHandler(17));
		write("17=" + HANDLER + "\n");
		// The modification time is pushed two seconds ahead so the change is seen even where
		// timestamps are coarse, letting the rereading patch load the new mapping.
		file.setLastModified(file.lastModified() + 2000);
		assertNotNull(registrar.getMsgHandler(17));
	}

	@Test
	public void xmlPropertiesMatchIdsExactly() throws IOException {
		Properties p = new Properties();
		p.loadFromXML(new ByteArrayInputStream(("<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
				+ "<properties><entry key=\"5\">" + HANDLER + "</entry><entry key=\"0x1f\">" + HANDLER
				+ "</entry></properties>").getBytes()));
		PatchableRegistrar registrar = new PatchableRegistrar(new XMLPropertiesMsgPatch(p, new Class[0], new Object[0]));
		assertTrue(registrar.getMsgHandler(5) instanceof Handler);
		// The XML patch matches keys as written, so 0x1f is not read as 31.
		assertNull(registrar.getMsgHandler(31));
	}

	@Test
	public void registerDeregisterAndClear() {
		// A null patch leaves only manual registration, with no lookup fallback.
		PatchableRegistrar registrar = new PatchableRegistrar(null);
		Handler handler = new Handler();
		registrar.register(1, handler);
		registrar.register("2", handler);
		// Registering null stores nothing, so id 3 is absent and only two handlers are listed.
		registrar.register(3, null);
		assertTrue(registrar.contains("1"));
		assertFalse(registrar.contains(3));
		assertEquals(2, registrar.getMsgHandlers().length);
		registrar.deregister(1);
		assertNull(registrar.getMsgHandler(1));
		// Ids given as strings or ints share one key space, so "2" is found as 2 after 1 is
		// removed.
		assertSame(handler, registrar.getMsgHandler(2));
		registrar.clearMsgHandlers();
		assertEquals(0, registrar.size());
	}
}
