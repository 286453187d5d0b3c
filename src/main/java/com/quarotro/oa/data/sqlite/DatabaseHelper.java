/*
 * Wraps the xUtils DbUtils held by the application to store and query Consumer rows, cached-URL
 * rows and generic entity lists. getDatabaseHelper returns one shared instance and fills the
 * static mDbUtil, so it must run before any instance method. Every method catches database errors
 * and only prints them, so a failed write stops without notice and a failed query returns null
 * instead of a list. Consumer rows are matched by cusCode together with agentCode or entryagent.
 */
package com.quarotro.oa.data.sqlite;

import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.cache.ResourceUrlCache;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.quarotro.oa.beans.UpdateCacheUrl;
import com.quarotro.oa.common.MyAppLication;

import java.util.List;

public class DatabaseHelper {
	private static DbUtils mDbUtil; // 框架提供的操作数据库工具
	private static DatabaseHelper databaseHelper = null;

	/**
	 *
	 * 获取 本地sqlite创建db对象。
	 *
	 * @return DatabaseHelper
	 */
	public static DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper();
		}

		// mDbUtil is checked on its own, so a later call still fetches it from the application if
		// it was null before.
		if (mDbUtil == null) {
			mDbUtil = MyAppLication.getDbUtilsInstance();
		}

		return databaseHelper;
	}

	public void SaveToDatabase(List<Consumer> consumerlist,
			Class<?> consumerclass, String userCode) {

		try {
			for (int i = 0; i < consumerlist.size(); i++) {
				Consumer con = consumerlist.get(i);

				try {
					// The lookup matches on cusCode alone and decides between the update branches
					// and an insert.
					Consumer User_con = mDbUtil.findFirst(Selector.from(Consumer.class)  //根据 消费者主键查重
							.where("cusCode", "=",con.getCusCode()));

					if (User_con != null) {// 更新操作

						// When all four address fields are unchanged, Latitude and Longitude are
						// left out of the update so the stored coordinates stay. Any address
						// change also writes the incoming coordinates.
						if(TextUtils.equals(User_con.getAddress(), con.getAddress())
								&& TextUtils.equals(User_con.getAddressprovince(), con.getAddressprovince())
								&& TextUtils.equals(User_con.getAddresscountry(), con.getAddresscountry())
								&& TextUtils.equals(User_con.getAddresscity(), con.getAddresscity())){
							mDbUtil.update(con, WhereBuilder.b("agentCode", "=", userCode)
											.and("cusCode", "=",con.getCusCode()), "sex",
									"address", "addressprovince", "addresscity",
									"addresscountry", "entryagent", "addresscountry");

						}else{
							mDbUtil.update(con, WhereBuilder.b("agentCode", "=", userCode)
											.and("cusCode", "=",con.getCusCode()), "sex",
									"address", "addressprovince", "addresscity",
									"addresscountry", "entryagent", "addresscountry",
									"Latitude","Longitude");

						}
					} else {

						mDbUtil.save(con); // 新增操作

					}

				} catch (DbException e) {
					// Caught per item, so one failing consumer does not stop the rest of the loop.
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			System.out.println("charushibai2======="+e.toString());
			e.printStackTrace();
		}

	}


	public void SaveToDatabase(List<?> arry,
							   Class<?> arryclass) {
		try {
			// Inserts the whole list in one call, with no retry; on error the exception is only
			// printed.
			mDbUtil.saveAll(arry);

		}catch (Exception e) {
			System.out.println("SaveToDatabase==Class====="+e.toString());
			e.printStackTrace();
		}

	}

	public void deleteCacheUrl(Class<?> class_url, String ParamsName,String Param) {

		try {
			mDbUtil.delete(class_url, WhereBuilder.b(ParamsName, "=",Param));

		} catch (Exception e) {

			e.printStackTrace();
		}
		;

	}


	public List<?> getDatabase(Class<?> con, String ParamsName,String Param) {
		List<Consumer> consumerlist = null;

		try {
			consumerlist = mDbUtil.findAll(Selector.from(con).where(ParamsName, "=",
					Param));

		} catch (DbException e) {
			System.out.println("chaxunshibai======="+e.toString());
			e.printStackTrace();
		}

		// Null when the query failed, so callers must check before iterating.
		return consumerlist;
	}

	public List<?> getDatabase(Class<?> con) {
		List<Consumer> consumerlist = null;

		try {
			consumerlist = mDbUtil.findAll(Selector.from(con));

		} catch (DbException e) {
			System.out.println("chaxunshibai======="+e.toString());
			e.printStackTrace();
		}

		return consumerlist;
	}

	public void SaveToCacheUrl(List<UpdateCacheUrl> consumerlist,
			Class<?> consumerclass) {

		try {
			// Stored rows are appended to the caller's list, so that list grows. Every URL in the
			// merged list is then added to ResourceUrlCache.upCacheUrl, and all rows are saved or
			// updated. Example: 2 new and 3 stored entries give a list of 5, with 5 URLs added and
			// 5 rows written.
			List<UpdateCacheUrl> oldlist = mDbUtil.findAll(consumerclass);
			if (oldlist != null && oldlist.size() > 0)
				consumerlist.addAll(oldlist);

			for (int x = 0; x < consumerlist.size(); x++) {

				ResourceUrlCache.upCacheUrl
						.add(consumerlist.get(x).getUrl());

			}
			mDbUtil.saveOrUpdateAll(consumerlist);

		} catch (Exception e) {
			e.printStackTrace();
		}
		;

	}

	public void deleteCacheUrl(Class<?> class_url, String url) {

		try {
			mDbUtil.delete(class_url, WhereBuilder.b("url", "=", url));

		} catch (Exception e) {

			e.printStackTrace();
		}
		;

	}

	public List<Consumer> getDatabase(Class<?> con, String agentcode) {
		List<Consumer> consumerlist = null;

		try {
			consumerlist = mDbUtil.findAll(Selector.from(con).where("agentCode", "=",
					agentcode));

		} catch (DbException e) {
			System.out.println("chaxunshibai======="+e.toString());
			e.printStackTrace();
		}

		return consumerlist;
	}

	public List<Consumer> searchFromDB(Class<?> con, String agentcode,
			String addedStr) {
		List<Consumer> consumers = null;
		try {
			// The conditions are chained without grouping, so by SQL precedence this matches
			// customerName containing addedStr under agentCode, or sortLetters starting with
			// addedStr under entryagent. Example: Li finds names containing Li for the agent, or
			// sort letters beginning with Li that the agent entered.
			consumers = mDbUtil
					.findAll(Selector
							.from(con)
							.where("customerName", "like", "%" + addedStr + "%")
							.and("agentCode", "=", agentcode)
							.or("sortLetters", "like", addedStr + "%")
							.and("entryagent", "=",
									agentcode));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return consumers;
	}

	public void delteDB(Class<?> consumerclass, String agentcode,
			Consumer consumer) {

		try {
			// All six columns must match, so a stored row whose birthday or sex differs from the
			// given consumer is not deleted.
			mDbUtil.delete(consumerclass,
					WhereBuilder.b("agentCode", "=", agentcode)
							.and("customerName", "=",
									consumer.getCustomerName())
							.and("iDNo", "=", consumer.getiDNo())
							.and("iDType", "=", consumer.getiDType())
							.and("birthday", "=", consumer.getBirthday())
							.and("sex", "=", consumer.getSex())

			);
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		;
		
	}
	public void update(List<Consumer> consumerlist, Class<?> con,
			String agentcode) {

		for (int i = 0; i < consumerlist.size(); i++) {
			Consumer consumer = consumerlist.get(i);

			try {
				// Unlike the first SaveToDatabase, this lookup is also limited to the given
				// agentCode.
				Consumer user = mDbUtil.findFirst(Selector.from(con).where("cusCode", "=",
						consumer.getCusCode().toString()).and("agentCode", "=", agentcode));

				if (user == null) {// 不存在时保存
					mDbUtil.saveOrUpdate(consumer);
				} else {
					// An existing row is rewritten unless its stored address and province, both
					// non-null, contain the incoming values as substrings. Example: stored address
					// 5 Main St, Apt 2 contains incoming 5 Main St, so nothing is written.
					if (user.getAddress() != null && user.getAddressprovince() != null
							&& user.getAddress().contains(consumer.getAddress())
							&& user.getAddressprovince().contains(
									consumer.getAddressprovince())) {
					} else {
						mDbUtil.saveOrUpdate(consumer);
					}

				}

			} catch (DbException e) {
				e.printStackTrace();
			}

		}

	}

	public void update(Consumer consumer, String agentcode) {
		try {
			// Writes only latitude and longitude, to the row with this agentCode and cusCode.
			mDbUtil.update(consumer, WhereBuilder.b("agentCode", "=", agentcode)
					.and("cusCode", "=", consumer.getCusCode().toString()),"latitude","longitude");

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	public List<Consumer> City_findAll(String City, String agentcode) {
		List<Consumer> consumerlist = null;
		try {
			// The nested WhereBuilder groups the OR, giving agentCode = agentcode AND
			// (addressprovince = City OR addresscity = City), so one name matches at either
			// province or city level.
			consumerlist = mDbUtil.findAll(Selector.from(Consumer.class)
					.where("agentCode", "=", agentcode)
					.and(WhereBuilder.b("addressprovince", "=", City)
							.or("addresscity", "=", City)));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return consumerlist;
	}
	

}
