/*
 * Each decode call first lets Netty's LengthFieldBasedFrameDecoder cut one complete frame from the
 * buffered bytes, using the constructor settings. It then inflates that frame's gzip body into one
 * UTF-8 string for the next handler.
 */
package com.quaratra.poker.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferInputStream;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;

/**
 * Splits the realtime stream into length-prefixed frames, each holding gzip-compressed text, and
 * hands the next handler every frame as a String.
 */
public class PokerGZIPFrameDecoder extends LengthFieldBasedFrameDecoder {

	/**
	 * The frame gunzip receives is whatever is left after initialBytesToStrip, so that setting
	 * decides whether the length prefix reaches the gzip reader.
	 */
	public PokerGZIPFrameDecoder(int maxFrameLength, int lengthFieldOffset,
			int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip) {
		super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment,
				initialBytesToStrip);
	}

	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer)
			throws Exception {
		ChannelBuffer frame = (ChannelBuffer) super.decode(ctx, channel, buffer);
		// Null means a whole frame has not arrived yet. Netty calls decode again when more bytes
		// come.
		if (frame == null) {
			return null;
		}
		return gunzip(frame);
	}

	/**
	 * Collects every inflated byte before converting to text, so a multibyte UTF-8 character split
	 * across two 4096-byte reads still decodes correctly.
	 */
	private static String gunzip(ChannelBuffer frame) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ChannelBufferInputStream(frame));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
