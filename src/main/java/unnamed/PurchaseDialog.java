/*
 * Shows a purchase screen that collects an item's price by sending one or more text messages, then
 * reports whether the full price was paid. The constructor stores the item and order keys, sets up
 * two soft-button hit boxes and calls loadOrder, which loads or creates the order record and
 * chooses the intro or progress text. Key presses and taps drive the same state machine, keyed on
 * the current label strings: the left label decides whether to start sending, retry or do nothing,
 * and the right label decides whether to warn, exit or return. Sending runs on a separate thread
 * through run, which saves progress after each message. paint wraps and scrolls the current
 * message between a title bar and a soft-key bar.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Calendar;

import javax.microedition.midlet.MIDlet;

public final class PurchaseDialog extends BaseScreen implements Runnable {

	/**
	 * Static, so every instance shares the last size read by a constructor; the defaults apply
	 * only until the first dialog is built.
	 */
	private static int screenWidth = 240;
	private static int screenHeight = 320;

	private String orderLabel;
	
	private ChargeInfo order;
	/**
	 * Two hit boxes, left then right, each stored as {left, top, right, bottom} and tested with
	 * strict inequalities in isAreaTouched.
	 */
	private int[][] buttonRects = new int[2][4];
	private int scrollOffset;
	private String message;
	/**
	 * Number of wrapped lines that overflowed the text area in the last paint; scrolling down is
	 * allowed only while it is above zero.
	 */
	private int pageCount;
	private String leftLabel;
	private String rightLabel;
	private String servicePhone;
	private PurchaseCallback resultListener;
	private String gameId;
	private String channelId;
	private String partnerCode;
	private String productCode;
	private int price;
	private String itemName;
	private String introText;
	private MIDlet midlet;
	private String platform;
	private int touchX;
	private int touchY;
	
	private PurchaseItem returnScreen;
	private static final String[] platformNames = {
		"Nokia", "Motorokr", "Motorola",
		"SonyEricsson", "Samsung", "j2me",
		"SunMicrosystems_wtk", "MX6", "MotoA668"
	};
	
	public PurchaseDialog(MIDlet midlet, PurchaseItem returnScreen,
		String gameId, String channelId, String partnerCode,
		String productCode, int price, String itemName,
		String introText, String servicePhone) {
		this.platform = null;
		this.message = null;
		this.midlet = null;
		this.scrollOffset = 0;
		this.pageCount = 0;
		this.leftLabel = "点播";
		this.rightLabel = "返回";
		this.gameId = null;
		this.channelId = null;
		this.partnerCode = null;
		this.productCode = null;
		this.price = 0;
		this.itemName = null;
		this.introText = null;
		this.servicePhone = null;
		this.orderLabel = "订购";
		this.resultListener = null;
		// Starts the touch position at -10 so it lies outside both hit boxes until a real tap
		// arrives.
		this.touchX = -10;
		this.touchY = -10;
		
		try {
			this.midlet = midlet;
			
			this.returnScreen = returnScreen;

			this.gameId = gameId;
			this.channelId = channelId;

			// Empty or null codes fall back to fixed defaults, and these values then form part of
			// the key used to load, create and save the order.
			this.partnerCode = partnerCode != null
				&& partnerCode.length() != 0 ? partnerCode : "00";
			this.productCode = productCode != null
				&& productCode.length() != 0 ? productCode : "000";

			this.price = price;
			this.itemName = itemName;
			this.introText = introText;
			this.servicePhone = servicePhone;

			screenWidth = getWidth();
			screenHeight = getHeight();

			// With a 240x320 screen, the left box spans x 2 to 36 and the right box spans x 204 to
			// 240, both with y 290 to 320.
			buttonRects[0][0] = 2;
			buttonRects[0][1] = screenHeight - 30;
			buttonRects[0][2] = 36;
			buttonRects[0][3] = screenHeight;
			buttonRects[1][0] = screenWidth - 36;
			buttonRects[1][1] = screenHeight - 30;
			buttonRects[1][2] = screenWidth;
			buttonRects[1][3] = screenHeight;

			leftLabel = "点播";
			rightLabel = "返回";

			// Runs before platform detection, so a failure there leaves platform null but still
			// shows the error text.
			loadOrder();

			String name = null;

			try {
				// If the MIDlet lookup yields null, the standard microedition.platform system
				// property is read instead.
				name = MIDlet.q("Platform");

				if (name == null) {
					name = System.getProperty("microedition.platform");
				}
			} catch (Exception _ex) {
			}

			if (name != null) {
				String matchedName = null;

				int index = 0;
				// Case-insensitive prefix match in table order, where the first hit wins; for
				// example "Nokia6300" matches "Nokia", and no match leaves platform null.
				for (int count = platformNames.length; index < count; index++) {
					matchedName = platformNames[index];

					String prefix = matchedName.toLowerCase();
					if ((name.length() >= prefix.length())
						&& (name.substring(0, prefix.length()).toLowerCase()
							.equals(prefix)))
						break;
				}
				this.platform = (index == platformNames.length ? null
					: matchedName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In enabled mode it shows a single confirmation text; otherwise it shows how many messages
	 * have been sent and how many remain.
	 */
	private void showSendStatus(boolean async) {
		if (order.enabled) {
			if (async)
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			String number = order.chargeNumber;
			// Any charge number with this prefix is shown as the bare prefix, so the rest of the
			// number does not appear in the text.
			if (number.startsWith("10658008")) {
				number = "10658008";
			}

			showMessage("尊敬的用户，再次点播即同意向" + number + "发送短信以确认购买"
				+ itemName + "," + "费用为：" + price + "元，"
				+ "不含通信费，请在页面完成购买，返回则不扣费。客服电话:" + servicePhone);
		} else {
			// The free message counts toward the total. For example, with chargeCount 3 plus free
			// content the total is 4, so after sequence 1 the text says 3 remain.
			int chargeSms = order.chargeCount;
			if ((order.freeContent != null)
				&& (order.freeContent.length() != 0))
				chargeSms++;
			StringBuffer message = new StringBuffer();
			message.append("尊敬的用户，您已经发送了" + order.sequence + "条短信，"
				+ "还需发送" + (chargeSms - order.sequence) + "条短信");

			if ((order.freeContent != null)
				&& (order.freeContent.length() != 0)) {
				message.append(",第一条免费短信是用于接收免费游戏信息的");
			}

			message.append("。\n" + order.prompt);
			showMessage(message.toString());
		}
	}

	private void showMessage(String msg) {
		this.scrollOffset = 0;

		message = msg;
		repaintScreen();
	}

	/**
	 * Returns true only when the send completes without an exception. Every Exception path closes
	 * the connection and returns false, while Errors close it and are rethrown.
	 */
	private boolean sendSms(String number, String content) {
		String addr = "sms://" + number;
		// the SMS centre number decides whether the address gets a leading "+"
		String smsc = System.getProperty("wireless.messaging.sms.smsc");
		int smscType;
		if (smsc != null) {
			if (smsc.startsWith("138") || smsc.startsWith("+138")
				|| smsc.startsWith("+86138")) {
				smscType = 0;
			} else if (smsc.startsWith("+86130") || smsc.startsWith("0086130")
				|| smsc.startsWith("130") || smsc.startsWith("+130")) {
				smscType = 1;
			} else {
				smscType = 2;
			}
		} else {
			smscType = 2;
		}
		switch (smscType) {
		case 1:
		case 2:
			addr = "sms://+" + number;
			break;
		default:
			break;
		}
		SmsMessage smsm = null;
		try {
			smsm = (SmsMessage) StoreAccess.openStore(addr);
			TextAddress msg = (TextAddress) smsm.newAddress("text");
			msg.setText(content);
			smsm.send(msg);
			smsm.close();
		} catch (SecurityException _ex) {
			if (smsm != null) {
				try {
					smsm.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		} catch (InterruptedIOException _ex) {
			if (smsm != null) {
				try {
					smsm.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		} catch (IOException _ex) {
			if (smsm != null) {
				try {
					smsm.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		} catch (IllegalArgumentException _ex) {
			if (smsm != null) {
				try {
					smsm.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			if (smsm != null) {
				try {
					smsm.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		} catch (Error e) {
			if (smsm != null) {
				try {
					smsm.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			throw e;
		}
		// the connection is closed once more after a successful send
		if (smsm != null)
			try {
				smsm.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return true;
	}

	/**
	 * Sending runs on its own thread so the screen keeps repainting progress messages during the
	 * blocking send.
	 */
	private void startSending() {
		Thread sendThread = new Thread(this);

		sendThread.start();
	}

	private void notifyResult() {
		if (resultListener == null)
			return;

		// Reports true once the accumulated charge has reached or passed the price.
		resultListener.onResult(order.pendingFlag >= price);
	}

	/**
	 * A saved enabled order is discarded if its timestamp is before midnight today, so that state
	 * lasts only for the current day. A missing or fully paid order is replaced by a fresh one.
	 */
	private void loadOrder() {
		order = SaveStore.load(gameId, channelId, partnerCode, productCode,
			price);
		if ((order != null) && (order.enabled)) {
			Calendar c = Calendar.getInstance();
			// The java.util.Calendar fields 11 to 14 are hour of day, minute, second and
			// millisecond, so zeroing them gives the start of today.
			c.set(11, 0);
			c.set(12, 0);
			c.set(13, 0);
			c.set(14, 0);
			long today = c.getTime().getTime();
			if (today > order.timestamp) {
				order = null;
			}
		}
		try {
			if ((order == null)
				|| ((order != null) && (order.pendingFlag >= price)))
				order = OrderFactory.create(gameId, channelId,
					partnerCode, productCode, price);
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the left label makes the left action match no case, so sending cannot start
			// on a failed order.
			leftLabel = "";
			showMessage(e.toString());
			return;
		}

		refreshState();
	}

	private void refreshState() {
		// With nothing sent yet it builds the intro with costs; otherwise it shows the progress
		// text.
		if (order.sequence == 0) {
			if (order != null) {
				StringBuffer text = new StringBuffer("");
				text.append(introText);
				if (order.enabled) {
					text.append("费用为").append(price).append("元");
				} else {
					text.append("\n您需发送");
					if ((order.freeContent != null)
						&& (order.freeContent.length() != 0)) {
						text.append("1条免费短信和");
					}
					text.append(order.chargeCount).append("条收费短信(");
					text.append(order.unitPrice).append("元/条)，合计")
						.append(price).append("元");
				}
				text.append("，不含通信费。");
				text.append("客服电话：").append(servicePhone).append("\n  ");
				text.append(order.prompt);

				showMessage(text.toString());
			}
		} else
			showSendStatus(false);
	}

	/**
	 * Resets the stored touch to -10 after a hit, so a later check of the other box cannot match
	 * the same tap.
	 */
	private boolean isAreaTouched(int buttonIndex) {
		boolean touched = false;
		if (((touchX > buttonRects[buttonIndex][0]) & (touchX < buttonRects[buttonIndex][2]))
			& ((touchY > buttonRects[buttonIndex][1]) & (touchY < buttonRects[buttonIndex][3]))) {
			touched = true;

			touchX = -10;
			touchY = -10;
		}

		return touched;
	}

	@Override
	public final void paint(Canvas g) {
		BitmapFont.init();
		BitmapFont f = BitmapFont.getFont(0, 1, 0);
		g.setColor(4423868);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(255, 102, 0);
		g.fillRect(0, 0, screenWidth, 30);
		g.setColor(16777215);
		int x = 2;
		int y = (30 - f.getHeight()) / 2;
		g.drawString(orderLabel, x, y, 0);

		g.setFont(f);
		// Example: with a font height of 16, the soft-key bar is 24 high, maxY is 320-24-10=286,
		// and lines are drawn 21 apart starting at y 35.
		int lineSpace = f.getHeight() + 8;
		String text = message;

		int maxLineWidth = screenWidth - 10;
		int maxY = screenHeight - lineSpace - 10;
		// Lines above scrollOffset are measured and skipped but not drawn, which is how scrolling
		// works.
		int startLineIndex = scrollOffset;
		int lineIndex = 0;
		int overflowLines = 0;

		y = 35;
		String line = null;
		while (true) {
			int lineWidth = 0;
			int i = 0;
			// end of the next wrapped line; 0 when the rest of the text fits
			while (true) {
				if (i >= text.length()) {
					// Reaching the end resets i to 0, which signals that the remaining text is
					// drawn as the last line and the soft keys follow.
					i = 0;
					break;
				}
				char ch = text.charAt(i);

				if (ch == '\n') {
					i++;
					break;
				}
				lineWidth += f.charWidth(ch);
				if (lineWidth > maxLineWidth) {
					break;
				}
				i++;
			}
			if (i != 0) {
				if (text.charAt(i - 1) == '\n')
					line = text.substring(0, i - 1);
				else
					line = text.substring(0, i);
				if ((lineIndex >= startLineIndex) && (y < maxY)) {
					g.drawString(line, 5, y, 0);
					y += f.getHeight() + 5;
				}
				// Lines that fall at or below maxY are counted but not drawn; pageCount takes this
				// count and enables scrolling down.
				if (y >= maxY)
					overflowLines++;
				lineIndex++;
				text = text.substring(i, text.length());
			} else {
				g.drawString(text, 5, y, 0);
				pageCount = overflowLines;

				g.setColor(255, 102, 0);
				g.fillRect(0, screenHeight - lineSpace, screenWidth,
					lineSpace);
				g.setColor(16777215);

				y = (lineSpace - f.getHeight()) / 2;
				y = screenHeight - y - f.getHeight();

				g.drawString(leftLabel, 2, y, 0);

				x = screenWidth;

				int strWidth = 0;
				for (int charIndex = 0; charIndex < rightLabel.length(); charIndex++) {
					strWidth += f.charWidth(rightLabel.charAt(charIndex));
				}
				// Right-aligns the right label by summing its character widths and leaving a
				// 4-pixel margin.
				g.drawString(rightLabel, x - strWidth - 2 - 2, y, 0);
				
				break;
			}
		}
	}

	public final void setResultListener(PurchaseCallback listener) {
		resultListener = listener;
	}

	@Override
	protected final void onPointerPressed(int x, int y) {
		touchX = x;
		touchY = y;

		if (isAreaTouched(0)) {
			// Clearing both labels while sending blocks further actions, because neither label
			// matches any case until run sets them again.
			if (("点播".equals(leftLabel)) && (order.chargeCount > 0)) {
				leftLabel = "";
				rightLabel = "";

				startSending();
			} else if ("确定".equals(leftLabel)) {
				leftLabel = "点播";
				rightLabel = "返回";

				refreshState();
			}
		} else if (isAreaTouched(1)) {
			if ("返回".equals(rightLabel)) {
				// The first back press before full payment only warns and switches the labels to
				// confirm and exit; exit then returns without payment.
				if (order.pendingFlag < price) {
					leftLabel = "确定";
					rightLabel = "退出";

					showMessage("您还未完成付费，建议您继续付费。");
				} else {
					notifyResult();
					
					PurchaseRegistry.getInstance(midlet).show(returnScreen);	
				}
			} else if ("退出".equals(rightLabel)) {
				notifyResult();
			
				PurchaseRegistry.getInstance(midlet).show(returnScreen);	
			}
		}
	}

	@Override
	protected final void handleKey(int type) {
		// The first key group triggers the left action, the second the right action, the third
		// scrolls up and clamps at 0, and the fourth scrolls down.
		switch (type) {
		case -21:
		case -6:
		case 6:
		case 21:
			if (("点播".equals(leftLabel)) && (order.chargeCount > 0)) {
				leftLabel = "";
				rightLabel = "";

				startSending();
			} else if ("确定".equals(leftLabel)) {
				leftLabel = "点播";
				rightLabel = "返回";

				refreshState();
			}

			break;
		case -7:
		case -22:
		case 7:
		case 22:
			if ("返回".equals(rightLabel)) {
				if (order.pendingFlag < price) {
					leftLabel = "确定";
					rightLabel = "退出";

					showMessage("您还未完成付费，建议您继续付费。");
				} else {
					notifyResult();
					
					PurchaseRegistry.getInstance(midlet).show(returnScreen);	
				}
			} else if ("退出".equals(rightLabel)) {
				notifyResult();
				
				PurchaseRegistry.getInstance(midlet).show(returnScreen);	
			}

			break;
		case -1:
		case 1:
			scrollOffset -= 1;
			if (scrollOffset <= 0) {
				scrollOffset = 0;
			}

			repaintScreen();

			break;
		case -2:
		case 2:
			if (pageCount > 0) {
				scrollOffset += 1;
			}

			repaintScreen();

			break;
		default:
			System.out.println(type);
		}
	}

	@Override
	protected final void onKeyEvent(int keyCode) {
		super.onKeyEvent(keyCode);

		handleKey(keyCode);
	}

	@Override
	public final void run() {
		// Sends the free message first, only once, while its timestamp is still 0; setting the
		// timestamp after success routes later runs to the charge branch.
		if ((order.freeNumber != null)
			&& (order.freeContent.length() != 0)
			&& ((order.freeContent != null)
				&& (order.freeContent.length() != 0) && (order.timestamp == 0L))) {
			showMessage("正在发送第" + (order.sequence + 1) + "条短信，请稍候... ...");
			if (sendSms(order.freeNumber, order.freeContent)) {
				order.timestamp = System.currentTimeMillis();
				order.sequence += 1;
				SaveStore.save(order, gameId, channelId,
					partnerCode, productCode, price);

				showSendStatus(true);

				leftLabel = "点播";
				rightLabel = "返回";
			} else {
				leftLabel = "确定";
				rightLabel = "返回";

				showMessage("发送第" + (order.sequence + 1)
					+ "条短信失败，点击“确定”重新再试，点击“返回”，回到游戏。");
			}

			repaintScreen();
		} else if (order.pendingFlag < price) {
			showMessage("正在发送第" + (order.sequence + 1) + "条短信，请稍候... ...");
			if (sendSms(order.chargeNumber, order.chargeContent)) {
				// Each successful charge adds unitPrice. For example, with price 6 and unitPrice
				// 2, three sends reach 2, 4 and 6, and at 6 the thanks text replaces the progress
				// text.
				order.pendingFlag += order.unitPrice;
				order.sequence += 1;
				// Saving after every message keeps progress if the application stops partway
				// through payment.
				SaveStore.save(order, gameId, channelId,
					partnerCode, productCode, price);

				rightLabel = "返回";

				if (order.pendingFlag == price) {
					leftLabel = "";
					showMessage("感谢您购买" + itemName + "，费用为" + price
						+ "元," + "客服电话:" + servicePhone);
				} else {
					leftLabel = "点播";

					showSendStatus(false);
				}
			} else {
				// On failure the sequence and charge are unchanged, so "确定" retries the same
				// message.
				leftLabel = "确定";
				rightLabel = "返回";

				showMessage("发送第" + (order.sequence + 1)
					+ "条短信失败，点击“确定”重新再试，点击“返回”，回到游戏。");
			}
		}
	}
}
