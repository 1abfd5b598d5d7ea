/*
 * Lists the short-video platforms, each with a readable display label.
 */
package art.dinkel.shizocam.core.model

enum class VideoPlatform(val label: String) {
    InstagramReel("Instagram Reel"),
    TikTok("TikTok"),
    YouTubeShorts("YouTube Shorts")
}
