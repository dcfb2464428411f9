/*
 * Describes the purchasable items for the purchase flow and passes display, input and drawing
 * queries on to MenuContext. Items are addressed by a one-based number that picks the same slot
 * from three parallel tables of order codes, price tiers and labels. Apart from those lookups,
 * getChargeText and a few fixed or empty strings, each method returns or calls the matching static
 * MenuContext method. Screen size, colours, keys, send state, graphics and the current purchase
 * item therefore live in that shared static state rather than in this object.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * 游戏商品配置：指定不同档位对应的金额档位、订购代码和描述文本。
 */
public final class GameConfig extends PurchaseFlow {
	
	/**
	 * ITEM_CODES, PRICE_TIERS and ITEM_LABELS are parallel: item n reads index n-1 of each, so all
	 * three must keep the same 15 entries in the same order. For example, item 5 yields code "05",
	 * price tier 4 and the fifth label.
	 */
	private static final String[] ITEM_CODES = {"01", "02", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12", "13", "14", "15"};
	
	/**
	 * Every item is in tier 2 except item 5, which is in tier 4.
	 */
	private static final int[] PRICE_TIERS = {2, 2, 2, 2, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
	
	private static final String[] ITEM_LABELS = {"[双倍经验]", "[购买礼包]", "[驭兽飞行]",
			"[连升三级]", "[开启关卡]", "[瞬间秒杀]", "[死亡复活]",
			"[特殊道具1]", "[特殊道具2]", "[特殊道具3]", "[特殊道具4]",
			"[特殊道具5]", "[特殊道具6]", "[特殊道具7]", "[特殊道具8]"};
	
	/**
	 * getTitle2 and getName return fixed codes, while getTitle, getNote, getHeaderText,
	 * getFooterText and getDescription all return empty strings.
	 */
	@Override
	public final String getTitle2() {
		return "402";
	}
	
	/**
	 * 根据商品编号取金额档位
	 * @param level 商品编号，从1开始
	 * @return 返回金额档位
	 */
	@Override
	public final int getPrice(int level) {
		// Subtracting one maps the one-based item number to its array slot. A number outside 1 to
		// 15, such as 0, throws ArrayIndexOutOfBoundsException, and getCode and getFreeText behave
		// the same way.
		return PRICE_TIERS[level - 1];
	}
	
	/**
	 * @param index 商品编号，从1开始
	 * @return 返回订购code
	 */
	@Override
	public final String getCode(int index) {
		return ITEM_CODES[index - 1];
	}

	/**
	 * @param param 商品编号，从1开始
	 * @return 返回商品描述文本
	 */
	@Override
	public final String getFreeText(int param) {
		return ITEM_LABELS[param - 1];
	}

	@Override
	public final String getStoreName() {
		// Unlike the item texts, the store name is not fixed here but is read from MenuContext on
		// each call.
		return MenuContext.getStoreName();
	}

	@Override
	public final String getTitle() {
		return "";
	}
	
	@Override
	public final String getNote() {
		return "";
	}
	
	@Override
	public final String getHeaderText() {
		return "";
	}
	
	@Override
	public final String getFooterText() {
		return "";
	}

	@Override
	public final String getChargeText(int level) {
		// The item text set by MenuContext.initItems (SmsChargeMenu.getItemText), not ITEM_LABELS.
		return getItemText(level);
	}

	@Override
	public final String getDescription() {
		return "";
	}
	
	@Override
	public final String getName() {
		return "082";
	}
	
	@Override
	public final boolean isHandleBackKey() {
		return MenuContext.isBackPressed();
	}
	
	@Override
	public final boolean isCancelled() {
		return MenuContext.isCancelled();
	}

	@Override
	public final boolean isKeyPressed(int key) {
		return MenuContext.isKeyPressed(key);
	}

	@Override
	public final boolean isScrollDown() {
		return MenuContext.isScrollDown();
	}

	@Override
	public final boolean isSwapped() {
		return MenuContext.isSwapped();
	}

	@Override
	public final int getUpKey() {
		//上移按键
		return MenuContext.getUpKey();
	}

	@Override
	public final int getDownKey() {
		//下移按键
		return MenuContext.getDownKey();
	}

	@Override
	public final int getSendState() {
		return MenuContext.getSendState();
	}
	
	@Override
	public final boolean isSingleColumn() {
		return MenuContext.isSingleColumn();
	}

	@Override
	public final int getContentTop() {
		return MenuContext.getContentTop();
	}
	
	@Override
	public final int getInnerWidth() {
		//内容可显示宽度
		return MenuContext.getInnerWidth();
	}
	
	@Override
	public final int getInnerHeight() {
		//内容可显示高度
		return MenuContext.getInnerHeight();
	}
	
	@Override
	public final int getContentBottom() {
		return MenuContext.getContentBottom();
	}
	
	@Override
	public final int getLeftMargin() {
		return MenuContext.getLeftMargin();
	}
	
	@Override
	public final int getBottomBarHeight() {
		return MenuContext.getBottomBarHeight();
	}

	@Override
	public final int getLineSpacing() {
		//行间距
		return MenuContext.getLineSpacing();
	}
	
	@Override
	public final String[] splitTextWidth(String text, char delimiter, int maxWidth) {
		//总是按'|'分隔，忽略传入的分隔符
		return MenuContext.splitTextWidth(text, '|', maxWidth);
	}

	@Override
	public final String[] splitText(String text, char delimiter) {
		//总是按'|'分隔，忽略传入的分隔符
		return MenuContext.splitText(text, '|');
	}
	
	@Override
	public final int getMaxTextLength() {
		return MenuContext.getMaxTextLength();
	}
	
	@Override
	public final int getBackColor() {
		//背景色
		return MenuContext.getBackColor();
	}
	
	@Override
	public final int getForeColor() {
		//字色
		return MenuContext.getForeColor();
	}
	
	@Override
	public final int getFirstColor() {
		return MenuContext.getFirstColor();
	}
	
	@Override
	public final int getThirdColor() {
		return MenuContext.getThirdColor();
	}
	
	@Override
	public final String[] getMenuItems() {
		return MenuContext.getMenuItems();
	}
	
	@Override
	public final int getScreenHeight() {
		return MenuContext.getScreenHeight();
	}
	
	@Override
	public final int getScreenWidth() {
		return MenuContext.getScreenWidth();
	}

	@Override
	public final Canvas getGraphics() {
		return MenuContext.getGraphics();
	}

	@Override
	public final Canvas getOffscreenGraphics() {
		return MenuContext.getOffscreenGraphics();
	}
	
	@Override
	public final void afterStateRead() {
		MenuContext.afterStateRead();
	}
	
	@Override
	public final int getFontHeight() {
		//字高
		return MenuContext.getFontHeight();
	}
	
	@Override
	public final PurchaseItem getPurchaseItem() { 
		return MenuContext.getPurchaseItem();
	}
	
	/**
	 * The subtitle hooks are crossed: getSubtitle2 returns MenuContext's current code and
	 * getSubtitle returns its next code.
	 */
	@Override
	public final String getSubtitle2() { 
		return MenuContext.getCurrentCode();
	}
	
	@Override
	public final String getSubtitle() { 
		return MenuContext.getNextCode();
	}
	
	@Override
	public final void initItems() {
		MenuContext.initItems();
	}

	@Override
	public final void flushScreen() {
		MenuContext.flushScreen();
	}
	
	@Override
	public final MIDlet getMidlet() {
		return MenuContext.getMidlet();
	}

	@Override
	public final void drawBackground() {
		MenuContext.drawBackground();
	}
		
	public final void setup(String accessPort, String encodePort, int dataFlags,
			int dynParam) {
		MenuContext.setup(accessPort, encodePort);
	}
	
	@Override
	public final void setPendingFlag(boolean pendingFlag) { 
		MenuContext.setPendingFlag(pendingFlag);
	}
}
