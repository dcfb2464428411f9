/*
 * Saves and restores one ChargeInfo in record 1 of a record store whose name encodes provider,
 * brand, extra1 and seq. The record starts with pendingFlag, and the other fields follow only
 * while that flag is below seq. save and load must therefore keep exactly the same field order and
 * condition. Failures are printed, load then returns null, and an opened store is closed in
 * finally.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 数据存储类。
 * 外部用计费序列做标记
 */
public final class SaveStore {

	public static void save(ChargeInfo info, String provider, 
			String brand, String extra1, String extra2, int seq){
		RecordStore store = openRecordStore(provider, brand, extra1, extra2, seq);
		if (store != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				
				//计费序列
				dos.writeInt(info.pendingFlag);
				
				// With seq 3, a flag of 2 writes the full record, while a flag of 3 or more writes
				// only the 4-byte flag.
				if (info.pendingFlag < seq) {					
					//购买单价
					dos.writeInt(info.unitPrice);
					//充值号码
					dos.writeUTF(info.chargeNumber);
					//充值内容
					dos.writeUTF(info.chargeContent);
					//计费确认页提示内容
					dos.writeUTF(info.prompt);
					//充值次数
					dos.writeInt(info.chargeCount);
					//优惠号码
					dos.writeUTF(info.freeNumber);
					//订购成功后提示信息
					dos.writeUTF(info.freeContent);
					//是否启用优惠
					dos.writeBoolean(info.enabled);
					//优惠订购序列
					dos.writeInt(info.sequence);
					//生效时间
					dos.writeLong(info.timestamp);
				}
								
				byte[] rd = baos.toByteArray();
				
				// The first save adds the record and later saves overwrite record 1, so the added
				// record is expected to get id 1.
				if (store.getNumRecords() == 0) {
					store.addRecord(rd, 0, rd.length);
				} else {
					store.setRecord(1, rd, 0, rd.length);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					store.closeStore();
				} catch (RecordStoreNotOpenException e1) {
					e1.printStackTrace();
				} catch (RecordStoreException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public static ChargeInfo load(String provider, String brand, 
			String extra1, String extra2, int seq) {
		ChargeInfo info = null;
		RecordStore store = openRecordStore(provider, brand, extra1, extra2, seq);
		if (store != null) {
			try {
				if (store.getNumRecords() == 0) {
					return null;
				}		
				
				byte[] rd = new byte[store.getRecordSize(1)];
				int length = store.readRecordInto(1, rd, 0);
				ByteArrayInputStream bais = new ByteArrayInputStream(rd, 0,
						length);
				DataInputStream dis = new DataInputStream(bais);
				
				info = new ChargeInfo();
				
				info.pendingFlag = dis.readInt();
				
				// A 4-byte record holds only the flag, so the other fields keep ChargeInfo's
				// defaults.
				if (info.pendingFlag < seq && rd.length > 4) {
					//购买单价
					info.unitPrice = dis.readInt();
					//充值号码
					info.chargeNumber = dis.readUTF();
					//充值内容
					info.chargeContent = dis.readUTF();
					//计费确认页提示内容
					info.prompt = dis.readUTF();
					//充值次数
					info.chargeCount = dis.readInt();
					//优惠号码
					info.freeNumber = dis.readUTF();
					//订购成功后提示信息
					info.freeContent = dis.readUTF();
					//是否启用优惠
					info.enabled = dis.readBoolean();
					//优惠订购序列
					info.sequence = dis.readInt();
					//生效时间
					info.timestamp = dis.readLong();
				}

				bais.close();
				dis.close();
			} catch (Exception ex) {
				// Any read error, including a record shorter than the fields it claims, discards
				// the partly filled object.
				info = null;
				ex.printStackTrace();
			} finally {
				try {
					store.closeStore();
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}
		return info;
	}
	
	//存档以渠道号+编码+渠道扩展值1+计费序列作为唯一性判断
	private static RecordStore openRecordStore(String provider, 
			String brand, String extra1, String extra2, int seq) {
		RecordStore store = null;
		try {
			// A null or empty extra1 becomes "00". For example, provider "p", brand "b", a null
			// extra1 and seq 2 open store "dcnpb002".
			String code = extra1 != null && extra1.length() != 0 ? extra1 : "00";
			if (null != extra2) {
			    extra2.length();
			}
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("dcn").append(provider).append(brand).append(code).append(seq);
			
			store = RecordStore.openOrCreate(sBuffer.toString(), true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return store;
	}
}
