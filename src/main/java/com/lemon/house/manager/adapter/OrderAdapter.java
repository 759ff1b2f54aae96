/*
 * Renders orders as list rows and routes each row's buttons to the OrderActionListener given to
 * setListener. The constructor reads the login preferences once: roomSize decides whether
 * change-room is offered, and a Base64 string under thirddeals is turned back into a list. getView
 * fills titles, prices, discounts and tags, chooses status text and buttons from orderState, hides
 * the manager-only buttons when managerId is 0, and then keeps at most two action buttons visible,
 * moving the rest behind a more button. The update methods edit the shared list in place and call
 * notifyDataSetChanged so the rows are rebuilt.
 */
package com.lemon.house.manager.adapter;

import static com.lemon.house.manager.util.AppConstants.LOGIN_ACTION;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.RoomInTimeEntity;
import com.lemon.house.manager.entity.ThirddealsEntity;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
	
	/**
	 * Each callback gets the order and its current list index; the row only shows buttons and
	 * leaves the actual work to the implementer.
	 */
	public interface OrderActionListener {
		void confirmOpen(OrderEntity order, int position);

		void cancelOrder(OrderEntity order, int position);

		void extendStay(OrderEntity order, int position);

		void refund(OrderEntity order, int position);

		void checkIn(OrderEntity order, int position);

		void checkOut(OrderEntity order, int position);

		void verifyIdentity(OrderEntity order, int position);

		void changeRoom(OrderEntity order, int position);
		
		void resendLockCode(OrderEntity order, int position);
		
		/**
		 * tags holds the tags of the visible action buttons and texts holds the labels of every
		 * button in the row, both in layout order.
		 */
		void showMoreMenu(OrderEntity order, int position, View moreBtn, List<String> tags, List<String> texts);

	}

	/**
	 * Every click handler calls this field directly, so setListener must run before any button can
	 * be pressed.
	 */
	OrderActionListener listener;



	List<ThirddealsEntity> thirdDeals;

	private Context context;
	private List<OrderEntity> orders = new ArrayList<OrderEntity>();
	private OrderViewHolder viewHolder;
	public SharedPreferences prefs = null;
	/**
	 * True only when the saved roomSize is above 1; states 2, 4 and 7 read it to show the
	 * change-room button.
	 */
	private boolean multiRoom = false;

	// 自定义构造方法完成对象的初始化
	public OrderAdapter(Context context, List<OrderEntity> entitys) {
		this.context = context;
		this.orders = entitys;
		this.prefs = this.context.getSharedPreferences(LOGIN_ACTION, Context.MODE_PRIVATE);
		// A missing roomSize reads as 0, so multiRoom stays false.
		if(prefs.getInt("roomSize", 0) >1 )
		{
			multiRoom = true;
		}
				
		// Any failure while decoding or reading the object, including a missing preference, is
		// caught and printed, and thirdDeals stays null.
		try {
			byte[] base64 = Base64.decode(prefs.getString("thirddeals",null));
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
	        ObjectInputStream ois = new ObjectInputStream(bais);
			thirdDeals= (List<ThirddealsEntity>) ois.	readObject();
			
	    }
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void clear() {
		orders.clear();
		notifyDataSetChanged();
	}

	public void setOrderState(int state, int position) {
		// position must be a valid index; the order is changed in place, and set stores the same
		// object back.
		OrderEntity order =orders.get(position);
		order.orderState = state;
		orders.set(position, order);
		notifyDataSetChanged();
	}
	
	public void updateOrderStateAndRefund(int orderId, int state ,String refundPrice) {
		// Only the first order with a matching id is updated; with no match nothing changes, but
		// the list is still redrawn.
		for(OrderEntity order : orders){
			if(orderId ==order.id){
				order.orderState = state;
				order.tuiPrice = refundPrice;
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	public void updateRoom(int orderId, int roomId ,String roomName, String roomNo) {
		for(OrderEntity order : orders){
				if(orderId ==order.id){
					order.roomName = roomName;
					order.roomId= roomId;
					order.roomNameNo = roomNo;
					break;
				}
			}
		notifyDataSetChanged();
	}	
	
	public void setListener(OrderActionListener listener) {
		this.listener = listener;
	}

	
	public void addOrders(List<OrderEntity> entitys) {
		if (entitys != null)
			orders.addAll(entitys);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views are looked up only for a new row; a recycled row takes its OrderViewHolder
		// from the tag.
		if (convertView == null) {
			viewHolder = new OrderViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order, null);

			viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.price);
			viewHolder.orderNoView = (TextView) convertView.findViewById(R.id.orderNo);
			viewHolder.stateView = (TextView) convertView.findViewById(R.id.state);
			viewHolder.inTimeView = (TextView) convertView.findViewById(R.id.inTime);
			viewHolder.outTimeView = (TextView) convertView.findViewById(R.id.outTime);
			viewHolder.extendTag = (ImageView) convertView.findViewById(R.id.xuzhu_tag);
			viewHolder.continuousTag = (ImageView) convertView.findViewById(R.id.lianzhu_tag);
			viewHolder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.btn_lay);

			viewHolder.primaryBtn = (TextView) convertView.findViewById(R.id.btn);
			viewHolder.cancelBtn = (TextView) convertView.findViewById(R.id.quxiao);
			viewHolder.payBtn = (TextView) convertView.findViewById(R.id.zhifu);
			viewHolder.refundBtn = (TextView) convertView.findViewById(R.id.tuikuan_btn);
			viewHolder.extendBtn = (TextView) convertView.findViewById(R.id.xuzhu_btn);
			viewHolder.changeRoomBtn = (TextView) convertView.findViewById(R.id.huanfang_btn);
			viewHolder.checkOutBtn = (TextView) convertView.findViewById(R.id.tuifang_btn);
			viewHolder.auditBtn = (TextView) convertView.findViewById(R.id.shenhe_btn);
			viewHolder.checkInBtn = (TextView) convertView.findViewById(R.id.lijiruzhu1);	
			viewHolder.moreBtn = (TextView) convertView.findViewById(R.id.more_btn);	
			viewHolder.linkManView = (TextView) convertView.findViewById(R.id.linkMan);
			viewHolder.invoiceView = (TextView)convertView.findViewById(R.id.fapiao);
			viewHolder.priceLabelView = (TextView)convertView.findViewById(R.id.price_txt);
			viewHolder.thirdDealsView = (TextView)convertView.findViewById(R.id.thirddeals);
			viewHolder.orderTimeView = (TextView)convertView.findViewById(R.id.orderTime);
			viewHolder.discountView = (TextView)convertView.findViewById(R.id.youhui);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (OrderViewHolder) convertView.getTag();
		}

		viewHolder.titleView.setText(orders.get(position).roomName);
		
		viewHolder.orderTimeView.setText(orders.get(position).time);
		
		// Tags, invoice and discount views are reset to hidden first so a recycled row does not
		// keep visibility from another order.
		viewHolder.extendTag.setVisibility(View.GONE);
		
		viewHolder.invoiceView.setVisibility(View.GONE);
		
		if((orders.get(position).invoiceName!=null)&&(!orders.get(position).invoiceName.equals("")))
		{
			viewHolder.invoiceView.setVisibility(View.VISIBLE);
		}
		
		
		// Builds a line such as 优惠券抵扣￥5，积分抵扣￥5.0 for couponPrice 5 and integral 100, since the
		// integral is divided by 20 as a float. Each part is added only when its amount is
		// nonzero.
		String discountStr ="";
		
		if(orders.get(position).couponPrice!=0) {
			discountStr+="优惠券抵扣￥"+orders.get(position).couponPrice;
		} 
		
		if(orders.get(position).discount!=0) {		
			discountStr +="\t平台优惠￥"+orders.get(position).discount;
		} 
		
		if (orders.get(position).integral!=0) {
			
			
			if (discountStr.length()>0) {
				
				discountStr +="，积分抵扣￥"+(float) orders.get(position).integral/(20);
				
			}
			else { 
				discountStr +="积分抵扣￥"+(float) orders.get(position).integral/(20);
			}
		}
		
		// An empty string hides the view; anything else is wrapped in parentheses before it is
		// shown.
		if (discountStr.length()>1) {
		discountStr ="("+discountStr+")";
		viewHolder.discountView.setText(discountStr);
		viewHolder.discountView.setVisibility(View.VISIBLE);
		}
		else
		viewHolder.discountView.setVisibility(View.GONE);
		viewHolder.changeRoomBtn.setVisibility(View.GONE);

		viewHolder.priceLabelView.setText("房费:");
		viewHolder.priceView.setVisibility(View.VISIBLE);
		viewHolder.priceView.setText("￥"+ orders.get(position).price);

		// Orders with a managerId show the 前台开房 label with no price.
		if(orders.get(position).managerId!=0)
		{
			viewHolder.priceLabelView.setText("前台开房");
			viewHolder.priceView.setVisibility(View.GONE);
			
		}
		else {
			
				// For states 2, 5, 6 and 7 the figure is yuanPrice minus 33 per night, with at
				// least one night; for example yuanPrice 200 over 2 nights shows 134. If the day
				// count fails, it stays at 1.
				if (orders.get(position).managerId == 0 && (orders.get(position).orderState == 2 || orders.get(position).orderState == 7
					|| orders.get(position).orderState == 5 || orders.get(position).orderState == 6)) {
				viewHolder.priceLabelView.setText("收益:");
				viewHolder.priceView.setVisibility(View.VISIBLE);
				int days = 1;
				try {
					days = AppUtils.daysBetweenDates(orders.get(position).inTime,orders.get(position).outTime);
					if (days == 0)
					days = 1;

				} catch (Exception e) {
					e.printStackTrace();

				}
				viewHolder.priceView.setText("￥"+ (orders.get(position).yuanPrice-days*33));

			} else {
				viewHolder.priceLabelView.setText("房费:"); 
				viewHolder.priceView.setVisibility(View.VISIBLE);
				viewHolder.priceView.setText("￥"+ orders.get(position).price);

			}
			
		}
		
		
		viewHolder.thirdDealsView.setText(orders.get(position).thirdName);
		
		
		viewHolder.thirdDealsView.setVisibility(View.VISIBLE);
		
		// The default drawable is set again on every bind because a recycled row may still hold
		// the yixuzhu_2 image.
		viewHolder.extendTag.setImageDrawable(context.getResources().getDrawable(R.drawable.booking_tag_xuzhu));
		if(orders.get(position).xuzhuId!=0)
			viewHolder.extendTag.setVisibility(View.VISIBLE);
		else
			viewHolder.extendTag.setVisibility(View.GONE);
		
		
		// When isxuzhu is 1, the tag switches image and stays visible whatever xuzhuId is.
		if(orders.get(position).isxuzhu==1)
		{
			viewHolder.extendTag.setImageDrawable(context.getResources().
					getDrawable(R.drawable.yixuzhu_2));
			viewHolder.extendTag.setVisibility(View.VISIBLE);
			viewHolder.extendBtn.setVisibility(View.GONE);
		}
		
		
		
		viewHolder.orderNoView.setText(orders.get(position).orderId);
		viewHolder.linkManView.setText("联系人:"+orders.get(position).reservePhone);
		
		// The click reads orders.get(position) when it happens, so it dials whichever order sits
		// at that index at that moment.
		viewHolder.linkManView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new  Intent(Intent.ACTION_DIAL , Uri . parse ( "tel:" + orders.get(position).reservePhone )); 
				context. startActivity (intent);
				
			}
		});
		
		
		// 设置按钮初始隐藏
		viewHolder.refundBtn.setVisibility(View.GONE);
		viewHolder.primaryBtn.setVisibility(View.GONE);
		viewHolder.cancelBtn.setVisibility(View.GONE);
		viewHolder.payBtn.setVisibility(View.GONE);
		viewHolder.extendBtn.setVisibility(View.GONE);
		viewHolder.checkOutBtn.setVisibility(View.GONE);
		viewHolder.auditBtn.setVisibility(View.GONE);
		viewHolder.checkInBtn.setVisibility(View.GONE);
		
		String displayText = "";
		// Each case shows the status text and sets up its buttons on top of the hidden defaults
		// above. Values not listed, and 10 once it falls through to default, add no buttons.
		switch (orders.get(position).orderState) {
		case 1:// 待确认
			displayText = (orders.get(position).managerId != 0) ? "待确认": "待支付";
			
			if(orders.get(position).managerId != 0)
			{
				
				
				// Minutes since the order was placed are counted down from 15; an order placed 6
				// minutes ago reads 9分钟后订单将自动取消. After 15 minutes the number goes negative.
				String dateNow = orders.get(position).nowTime;
				String orderTime = orders.get(position).time;
				long timeNow = AppUtils.parseDateTimeToMillis(dateNow);
				long timeOrder = AppUtils.parseDateTimeToMillis(orderTime);
				
				long quxiaoTime= (timeNow-timeOrder)/60000;
				
				displayText = "待确认,"+(15-(int)quxiaoTime)+"分钟后订单将自动取消";
				
				viewHolder.payBtn.setText("确认开房");
				viewHolder.payBtn.setVisibility(View.VISIBLE);
				viewHolder.payBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.confirmOpen(orders.get(position), position);
					}
				});
				
				viewHolder.cancelBtn.setText("取消订单");
				viewHolder.cancelBtn.setVisibility(View.VISIBLE);
				viewHolder.cancelBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.cancelOrder(orders.get(position), position);
					}
				});
				
			}
			
			

			break;
		case 2:// 待入住
			if (multiRoom) {
				
				viewHolder.changeRoomBtn.setVisibility(View.VISIBLE);
				
			}
			
			viewHolder.checkInBtn.setVisibility(View.VISIBLE);
			viewHolder.checkInBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.checkIn(orders.get(position), position);
				}
			});
			
			// Only orders with a managerId get the resend-code and refund buttons in this state.
			if(orders.get(position).managerId != 0)
			{
				List<Long> checked = new ArrayList<Long>();
				if(orders.get(position).inTimes!=null )
				{
					
				for(RoomInTimeEntity booking : orders.get(position).inTimes)
				{
					if(orders.get(position).id != booking.orderId )
					{
						checked.add(AppUtils.parseDateToMillis(booking.outTime));
					}
				}
				}
				
				long nowTime = AppUtils.parseDateToMillis(AppUtils.normalizeDate(orders.get(position).nowTime));
								
				
				displayText = "待入住";
				
				viewHolder.primaryBtn.setText("重发开锁码");
				viewHolder.primaryBtn.setVisibility(View.VISIBLE);
				viewHolder.refundBtn.setText("退款退房");
				viewHolder.refundBtn.setVisibility(View.VISIBLE);
				// Refund is hidden once the check-in date is earlier than today's normalized date,
				// so it is offered only on or before the check-in day.
				long inDate = AppUtils.parseDateToMillis(orders.get(position).inTime);
				
				if(inDate<nowTime)
				{
					viewHolder.refundBtn.setVisibility(View.GONE);
				}
				
				viewHolder.refundBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.refund(orders.get(position), position);
					}
				});
				viewHolder.primaryBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.resendLockCode(orders.get(position), position);
					}
				});
			}
			else
			{
				displayText = "待入住";
			}

			break;
		case 3:// 已取消
			displayText = "已取消";
			break;
		case 4:
			if (multiRoom) {
				
				viewHolder.changeRoomBtn.setVisibility(View.VISIBLE);
				
			}
			displayText = "待确认上传身份信息至公安网";
			
			viewHolder.auditBtn.setVisibility(View.VISIBLE);
			viewHolder.auditBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.verifyIdentity(orders.get(position), position);
				}
			});
			 
			  
			 // Same date rule as state 2: refund is offered unless the check-in date is already
			 // past.
			 long nowDate =
			  AppUtils.parseDateToMillis(AppUtils
			  .normalizeDate(orders.get(position).nowTime));
			  
			  viewHolder.refundBtn.setVisibility(View.VISIBLE);
			  long orderTime =
			  AppUtils.parseDateToMillis(orders.get(position).inTime);
			  
			  if(orderTime<nowDate) { viewHolder.refundBtn.setVisibility(View.GONE); }
			  
			  viewHolder.refundBtn.setOnClickListener(new OnClickListener() {
			  
			  @Override public void onClick(View v) {
			  listener.refund(orders.get(position), position); } });
			 

			
			break;
		case 5:// 已完成
			displayText = "已完成";
			break;
		case 6:// 已完成
			displayText = "已完成";
			break;
		case 7:// 入住中
			displayText = "入住中";
			viewHolder.primaryBtn.setText("重发开锁码");
			viewHolder.primaryBtn.setVisibility(View.VISIBLE);
			viewHolder.primaryBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.resendLockCode(orders.get(position), position);
				}
			});
			if (multiRoom) {
				
				viewHolder.changeRoomBtn.setVisibility(View.VISIBLE);
				
			}
			
			
			viewHolder.checkOutBtn.setVisibility(View.VISIBLE);
			// A stay that has already been extended gets no extend button.
			viewHolder.extendBtn.setVisibility(orders.get(position).isxuzhu==1 ? View.GONE : View.VISIBLE);
			
			viewHolder.extendBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.extendStay(orders.get(position), position);
				}
			});
			viewHolder.checkOutBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.checkOut(orders.get(position), position);
				}
			});
			
			// Within the first 30 by chexiao, the refund button becomes 30分钟退房 and takes the place
			// of check-out.
			if(orders.get(position).chexiao<=30){
				viewHolder.refundBtn.setVisibility(View.VISIBLE);
				viewHolder.refundBtn.setText("30分钟退房");
				viewHolder.checkOutBtn.setVisibility(View.GONE);
				
				viewHolder.refundBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.refund(orders.get(position), position);
					}
				});
			}
			
			long days = AppUtils.daysBetweenDateTimes(AppUtils.formatDateTime(orders.get(position).nowTime), orders.get(position).outTime);
			// For a stay of more than one day with at least one day left and chexiao over 30,
			// refund becomes 退剩余房款 and again replaces check-out; the chexiao bounds keep this
			// apart from the branch above.
			if(orders.get(position).orderDay>1&&days>=1&&orders.get(position).chexiao>30){
				viewHolder.refundBtn.setVisibility(View.VISIBLE);
				viewHolder.checkOutBtn.setVisibility(View.GONE);
				viewHolder.refundBtn.setText("退剩余房款");
				viewHolder.refundBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.refund(orders.get(position), position);
					}
				});
			}
			
			break;
		case 10:// 已退单
			displayText ="已退单";
			
		default:
			break;
		}
		viewHolder.stateView.setText(displayText);

		// inTime and outTime must each be at least 16 characters long, or substring throws.
		viewHolder.inTimeView.setText(orders.get(position).inTime.substring(0, 16));
		viewHolder.outTimeView.setText(orders.get(position).outTime.substring(0,16));
		viewHolder.continuousTag.setVisibility(View.GONE);
		if (orders.get(position).orderDay > 1)
			viewHolder.continuousTag.setVisibility(View.VISIBLE);
		
		
		
		// The handler is always attached, but the button only shows in states where multiRoom
		// turned it on.
		viewHolder.changeRoomBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.changeRoom(orders.get(position), position);
				
			}
		});
		
		// Runs after the switch and overrides it, so an order with managerId 0 never shows
		// primary, cancel, pay or extend, whatever its state.
		if (orders.get(position).managerId == 0) {
			
			
			viewHolder.primaryBtn.setVisibility(View.GONE);
			viewHolder.cancelBtn.setVisibility(View.GONE);
			viewHolder.payBtn.setVisibility(View.GONE);
			viewHolder.extendBtn.setVisibility(View.GONE);
			
		}
		
		
		// Walks the button layout in order; every child must be a TextView with a non-null tag.
		// Once a third visible tag other than more_btn is collected, that button and every later
		// visible one are hidden, and moreBtn is shown only in that case. With four visible
		// actions, the first two stay and the last two are reachable through showMoreMenu.
		List<String> visible = new ArrayList<String>();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < viewHolder.buttonLayout.getChildCount(); i++) {
			TextView button = (TextView) viewHolder.buttonLayout.getChildAt(i);
			texts.add(button.getText().toString());
			if (button.getVisibility() == View.VISIBLE) {
				if(! button.getTag().toString().equals("more_btn")){
					visible.add(button.getTag().toString());
				}
				if (visible.size() > 2) {
					button.setVisibility(View.GONE);
				}
			}
			
		}
		viewHolder.moreBtn.setVisibility(View.GONE);
		if (visible.size() > 2) {
			viewHolder.moreBtn.setVisibility(View.VISIBLE);
			
		}
		viewHolder.moreBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// visible and texts are captured for this row, so the menu sees the buttons as
				// they were when the row was bound.
				listener.showMoreMenu(orders.get(position), position, v, visible, texts);
				
			}
		});
		
		return convertView;
	}

	class OrderViewHolder {
		TextView titleView;
		TextView priceView;
		TextView orderNoView;
		TextView stateView;
		TextView inTimeView;
		TextView outTimeView;
		TextView linkManView;
		TextView invoiceView;
		ImageView extendTag;
		ImageView continuousTag;

		LinearLayout buttonLayout;
		TextView primaryBtn;
		TextView cancelBtn;
		TextView payBtn;
		TextView refundBtn;
		TextView extendBtn;
		TextView changeRoomBtn;
		TextView checkOutBtn;
		TextView auditBtn;
		TextView checkInBtn;
		TextView moreBtn;
		TextView priceLabelView;
		TextView thirdDealsView;
		TextView orderTimeView;
		TextView discountView;
		
	}

}
