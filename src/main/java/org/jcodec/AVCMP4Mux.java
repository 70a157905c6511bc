/*
 * Reads an Annex B H.264 file frame by frame, converts each frame to MP4 sample form and adds it
 * to one video track with a timescale of one million units per second. It then writes a sample
 * entry from the stream's first SPS and PPS, followed by the MP4 header. Each frame takes its
 * timestamp from the given list by index; frames past the end of the list continue at the last
 * known duration.
 */
package org.jcodec;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.MappedH264ES;
import org.jcodec.common.FileChannelWrapper;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.TrackType;
import org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

/** Wraps a raw H.264 (Annex B) stream into an MP4 with jcodec; also a name shell of the hidden strings. */
public class AVCMP4Mux {
    // the recorders hand presentation times in microseconds
    private static final int TIMESCALE = 1000000;

    /**
     * Returns its argument unchanged.
     */
    public static String I(String s) {
        return s;
    }

    public void muxH264File(File h264, String outPath, List<Long> timestamps) throws IOException {
        MappedH264ES es = new MappedH264ES(NIOUtils.fetchFrom(h264));
        FileChannelWrapper out = NIOUtils.writableFileChannel(new File(outPath));
        try {
            MP4Muxer muxer = new MP4Muxer(out, Brand.MP4);
            FramesMP4MuxerTrack track = muxer.addTrack(TrackType.VIDEO, TIMESCALE);
            List<ByteBuffer> spsList = new ArrayList<ByteBuffer>();
            List<ByteBuffer> ppsList = new ArrayList<ByteBuffer>();
            long pts = 0;
            // One tenth of a second per frame, used when the list has fewer than two timestamps
            // and kept for the final frames.
            long duration = TIMESCALE / 10;
            int frameNo = 0;
            for (Packet frame = es.nextFrame(); frame != null; frame = es.nextFrame(), frameNo++) {
                // For example, timestamps 0, 40000, 80000 and four frames give pts 0, 40000, 80000
                // and 120000, each frame lasting 40000.
                if (frameNo < timestamps.size()) {
                    pts = timestamps.get(frameNo);
                }
                if (frameNo + 1 < timestamps.size()) {
                    duration = timestamps.get(frameNo + 1) - pts;
                }
                ByteBuffer data = frame.getData();
                // Removes SPS and PPS units from the frame data into the lists, because the sample
                // entry carries the parameter sets.
                H264Utils.wipePS(data, spsList, ppsList);
                // Replaces Annex B start codes with the length prefixes that MP4 samples use.
                H264Utils.encodeMOVPacket(data);
                track.addFrame(new MP4Packet(data, pts, TIMESCALE, duration, frameNo, frame.isKeyFrame(), null, pts, 0));
                pts += duration;
            }
            // Checked after the loop so an empty stream fails before getSps()[0] is read.
            if (frameNo == 0) {
                throw new IOException("no H.264 frame in " + h264);
            }
            // The 4 is the size of each NAL length prefix in bytes.
            track.addSampleEntry(H264Utils.createMOVSampleEntry(es.getSps()[0], es.getPps()[0], 4));
            muxer.writeHeader();
        } finally {
            // Runs on failure too; an exception thrown earlier can leave a partly written file at
            // outPath.
            NIOUtils.closeQuietly(out);
        }
    }
}
