// Stand-in for the KSY live streamer SDK's video frame type (com.ksyun.media.streamer.framework):
// the frame type that pins carry; the stand-in moves no frames.
package com.ksyun.media.streamer.framework;

public class ImgTexFrame {
}
