/**
 * Marks the parts that the game loop runs every frame: GameView and MusicPlayer.
 */
interface Updatable {
}
