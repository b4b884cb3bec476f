/*
 * Exercises the ring buffers and the byte stream built on them, checking ordering, capacity limits
 * and end-of-stream behaviour.
 */
package com.lornevan.nio;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Test;

public class CircularBufferTest {

	@Test
	public void ringKeepsOrderAndRefusesWhenFull() {
		// Both ring types go through the same steps: a size argument of 3 yields 8 slots, so eight
		// adds succeed and the ninth is refused until one get frees a slot.
		for (SimpleCircularBuffer ring : new SimpleCircularBuffer[] { new SimpleCircularBuffer(3), new CircularBuffer(3) }) {
			assertEquals(8, ring.getBufferSize());
			assertTrue(ring.isEmpty());
			assertFalse(ring.add(null));
			for (int i = 0; i < 8; i++)
				assertTrue(ring.add(i));
			assertTrue(ring.isFull());
			assertFalse(ring.add(8));
			assertEquals(0, ring.get());
			assertTrue(ring.add(8));
			for (int i = 1; i <= 8; i++)
				assertEquals(i, ring.get());
			assertNull(ring.get());
			assertTrue(ring.isEmpty());
		}
		// A size argument of 0 is expected to give CircularBuffer 32 slots.
		assertEquals(32, new CircularBuffer(0).getBufferSize());
	}

	@Test
	public void streamReadsChunksInPiecesUntilFinished() throws IOException {
		CircularBufferInputStream in = new CircularBufferInputStream();
		byte[] b = new byte[4];
		// An unfinished empty stream returns 0, not -1; -1 comes only after finish.
		assertEquals(0, in.read(b, 0, 4));
		assertTrue(in.put(new byte[] { 1, 2, 3 }));
		assertFalse(in.put(ByteBuffer.allocate(0)));
		assertTrue(in.put(ByteBuffer.wrap(new byte[] { 4, 5 })));
		assertEquals(2, in.read(b, 0, 2));
		// Only 1 byte is returned though 2 were asked, because a read stops at the end of a put
		// chunk.
		assertEquals(1, in.read(b, 2, 2));
		assertEquals(2, in.read(b, 1, 3));
		// Tracing the reads: 1,2 go to b[0..1]; then 3 goes to b[2]; then 4,5 overwrite b[1..2],
		// leaving 1,4,5,0.
		assertArrayEquals(new byte[] { 1, 4, 5, 0 }, b);
		assertEquals(0, in.read(b));
		in.finish();
		assertEquals(-1, in.read(b));
		assertThrows(IllegalStateException.class, () -> in.put(new byte[] { 6 }));
	}
}
