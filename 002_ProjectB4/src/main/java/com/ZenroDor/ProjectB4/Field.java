package com.ZenroDor.ProjectB4;

//======== Battle Fields ========//

interface Field {
	// ===Field interfaces===
	public int getFieldWidth();
	public int getFieldHeight();
	public int getOriginX();
	public int getOriginY();
	public byte getCellType();
	/**
	 * Shot.update passes its own position and size here each update.
	 */
	public boolean collides(int x, int y, int width, int height);
	public void hit(int damage);
}
