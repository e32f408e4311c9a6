// Stand-in for the bravobit FFmpeg library's task handle: one running ffmpeg command (callers only keep it).
package nl.bravobit.ffmpeg;

public class FFtask {
}
