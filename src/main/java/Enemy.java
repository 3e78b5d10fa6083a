/**
 * One target in a screen slot: an enemy (kind 0), a hostage (kind 1) or the boss (kind 2).
 * GameCanvas moves it through its frames and counts timer and lifeTicks down.
 */
public final class Enemy
{
	public boolean active;
	public int x;
	public int y;
	/**
	 * Frames until the shot lands at 0. It then goes on to -2, and lifeTicks counts down after it.
	 */
	public int timer;
	public int frame;
	public int frameCount;
	/**
	 * 15 while the enemy has not yet begun to leave.
	 */
	public int lifeTicks;
	public int type;
	public int slot;
	public int kind;
	public int scoreValue;

	/**
	 * Puts the enemy in play at frame 0 with the given position, countdown and score.
	 */
	public final void spawn(int x, int y, int timer, int frameCount, int type, int slot, int kind, int scoreValue)
	{
		this.x = x;
		this.y = y;
		this.timer = timer;
		this.frameCount = frameCount;
		this.type = type;
		this.slot = slot;
		this.kind = kind;
		this.scoreValue = scoreValue;
		frame = 0;
		lifeTicks = 15;
		active = true;
	}

	/**
	 * Takes the enemy out of play. slot and scoreValue are kept, as paintGame reads them after.
	 */
	public final void reset()
	{
		active = false;
	}
}
