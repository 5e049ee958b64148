/*
 * Calls a SOAP web service to check an article's stock and price or to create a shopping cart,
 * each call running as a task on one background thread. The public methods report onLoadingStart
 * on the caller's thread, make sure the executor exists and queue a runnable. The runnable builds
 * the SOAP request, sends it and reports the outcome to the listener from the worker thread.
 * Availability checks write the answer into the bean passed in and hand that same bean back, while
 * cart creation hands back the string the service returns.
 */
package de.elvetec.deerberg_shopping_app.remote.loaders;

import android.content.Context;

import de.elvetec.deerberg_shopping_app.local.beans.ShoppingCartBean;
import de.elvetec.deerberg_shopping_app.utils.SystemFeatureUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ProductSoap {
	private static ProductSoap instance;
	/**
	 * Read once when the class is initialized, so the view mode sent with every cart request stays
	 * fixed for the process.
	 */
	private static final boolean IS_TABLET = SystemFeatureUtils.isTablet();
	private final Logger logger = Logger.getLogger(ProductSoap.class); 
	private ExecutorService loadingExecutor;
	private static final int THREAD_POOL_SIZE = 1;
	private final String NAMESPACE = "http://www.shop.example/ws/soap/AppService";
	private final String METHOD_CHECK_AVAILABILITY = "productCode";
	private final String METHOD_CREATE_SHOPPING_CART = "createCart";
	private final String SOAP_ACTION = "http://www.shop.example/ws/soap/AppService/checkAvailability";
	private final String URL = "https://shop.example/ws/soap";
	
	private final String ATTR_STOCK_LEVEL = "stockLevel";
	private final String ATTR_AVAILABILITY = "availability";
	private final String ATTR_PRICE = "price";
	private final String ATTR_OLD_PRICE = "oldPrice";
	private final String ATTR_ERROR = "error";
	private final String ATTR_ENTRY = "entry";
	private final String ATTR_STATUS_CODE = "statusCode";
	private final String ATTR_DESCRIPTION = "description";
	private final String ATTR_PRODUCT_CODE = "productCode";
	private final String ATTR_QUANTITY = "quantity";
	private final String ATTR_VIEW_MODE = "viewMode";
	private final String ATTR_VIEW_MODE_TABLET = "tablet";
	private final String ATTR_VIEW_MODE_PHONE = "smartphone";
	private final String XML_VERSION_TAG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	private Context context;

	private ProductSoap(Context context) {
		this.context = context;
	}
	
	/**
	 * Keeps the context from the first call; later calls get the same instance whatever context
	 * they pass.
	 */
	public static ProductSoap getInstance(Context context) {
		if (instance == null) {
			instance = new ProductSoap(context);
		}
		return instance;
	}
	
	private void initExecutorIfNeed() {
		if (loadingExecutor == null || loadingExecutor.isShutdown()) {
			// One thread and an unbounded queue: requests wait their turn and each one is answered,
			// so the newest request is the last one answered.
			BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
			loadingExecutor = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE, 0L, TimeUnit.MILLISECONDS, taskQueue, Executors.defaultThreadFactory());
		}
	}
	
	/**
	 * Wraps the single bean in a list so both overloads share one runnable. The listener gets null
	 * at start because there is no result yet.
	 */
	public void createShoppingCart(ShoppingCartBean product, OnLoadListener<String> listener) {
		listener.onLoadingStart(null);
		initExecutorIfNeed();
		loadingExecutor.submit(new ShoppingCartRunnable(new ArrayList<ShoppingCartBean>(Collections.singletonList(product)), listener));
	}

	/**
	 * The list is read later on the worker thread, so changes made to it after this call can still
	 * show up in the request.
	 */
	public void createShoppingCart(List<ShoppingCartBean> product, OnLoadListener<String> listener) {
		listener.onLoadingStart(null);
		initExecutorIfNeed();
		loadingExecutor.submit(new ShoppingCartRunnable(product, listener));
	}
	
	/**
	 * The same bean is passed to onLoadingStart and is later changed in place on the worker
	 * thread.
	 */
	public void checkAvailability(ShoppingCartBean product, OnLoadListener<ShoppingCartBean> listener) {
		listener.onLoadingStart(product);
		initExecutorIfNeed();
		loadingExecutor.submit(new CheckAvailabilityRunnable(product, listener));
	}
	
	/**
	 * Unlike the JSON loaders' listener, its callbacks carry the bean or result rather than
	 * request parameters, and it has no cancel callback.
	 */
	public interface OnLoadListener<T> {
		public abstract void onLoadingStart(T data);

		public abstract void onLoadingFailed(T data, String message);

		public abstract void onLoadingComplete(T data);
	}
	
	private class CheckAvailabilityRunnable implements Runnable {

		private ShoppingCartBean product;
		private OnLoadListener<ShoppingCartBean> listener;
		
		CheckAvailabilityRunnable(ShoppingCartBean product, OnLoadListener<ShoppingCartBean> listener) {
			this.product = product;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			// The request carries one property, the selected product id, typed as a string.
			SoapObject request = new SoapObject(NAMESPACE, METHOD_CHECK_AVAILABILITY);
		
		    PropertyInfo productCodeProp = new PropertyInfo();
			productCodeProp.setName(ATTR_PRODUCT_CODE);
			productCodeProp.setValue(product.getSelectedProductId());
			productCodeProp.setType(String.class);
			request.addProperty(productCodeProp);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.debug = true;
			androidHttpTransport.setXmlVersionTag(XML_VERSION_TAG);
			try {
		        androidHttpTransport.call(SOAP_ACTION, envelope);
		        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
				 
				// A reply with an error element is treated as a failure and reported with its
				// description. None of the stock fields are read in that case.
				Object part = resultsRequestSOAP.getPropertySafely(ATTR_ERROR, null);
				String errorDescription = null;
				if (part instanceof SoapObject) {
					((SoapObject) part).getPropertyAsString(ATTR_STATUS_CODE);
					errorDescription = ((SoapObject) part).getPropertyAsString(ATTR_DESCRIPTION);
					listener.onLoadingFailed(product, errorDescription);
				}
				else {				
					// Each field is optional, and a missing field other than the old price leaves
					// the bean's value as it was. A value that is not a number throws, which goes
					// to the catch below after the earlier fields have already been written.
					part = resultsRequestSOAP.getPropertySafely(ATTR_STOCK_LEVEL, null);
					if(part != null) {
						 product.setStockCount(Integer.parseInt(part.toString()));
					}
					 
					part = resultsRequestSOAP.getPropertySafely(ATTR_AVAILABILITY, null);
					if(part != null) {
						product.setStockAvailability(part.toString());
					}
					
					part = resultsRequestSOAP.getPropertySafely(ATTR_PRICE, null);
					if(part != null) {
						product.setStockPrice(Double.parseDouble(part.toString()));
					}
					 
					// A missing old price means the article is not reduced, so the bean's old
					// price is cleared.
					part = resultsRequestSOAP.getPropertySafely(ATTR_OLD_PRICE, null);
					product.setStockOldPrice(part != null ? Double.parseDouble(part.toString()) : null);
					
					listener.onLoadingComplete(product);
				}
		      } catch (Exception e) {
		    	logger.error(e.getMessage(), e);
				listener.onLoadingFailed(product, e.getMessage());
		      }
		}
	}
	
	private class ShoppingCartRunnable implements Runnable {

		private List<ShoppingCartBean> products;
		private OnLoadListener<String> listener;
		
		ShoppingCartRunnable(List<ShoppingCartBean> products, OnLoadListener<String> listener) {
			this.products = products;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_CREATE_SHOPPING_CART);
			// Add View mode
			PropertyInfo viewModeProp = new PropertyInfo();
			viewModeProp.setName(ATTR_VIEW_MODE);
			viewModeProp.setNamespace(NAMESPACE);
			// Tells the service whether the cart is for the tablet or the phone layout.
			viewModeProp.setValue(IS_TABLET ? ATTR_VIEW_MODE_TABLET : ATTR_VIEW_MODE_PHONE);
			viewModeProp.setType(String.class);
			request.addProperty(viewModeProp);
			
			// Each bean adds its own entry element with product id and quantity, so an empty list
			// sends a request with only the view mode.
			for (ShoppingCartBean product : products) {
			    PropertyInfo productCodeProp = new PropertyInfo();
				productCodeProp.setName(ATTR_PRODUCT_CODE);
				productCodeProp.setNamespace(NAMESPACE);
				productCodeProp.setValue(product.getSelectedProductId());
				productCodeProp.setType(String.class);
				
				PropertyInfo quantityProp = new PropertyInfo();
				quantityProp.setName(ATTR_QUANTITY);
				quantityProp.setNamespace(NAMESPACE);
				// Boxed so the quantity is serialized as an integer property.
				quantityProp.setValue(new Integer(product.getQuantity()));
				quantityProp.setType(Integer.class);
				
				// Cart entry
				SoapObject cartEntryObj = new SoapObject(NAMESPACE, ATTR_ENTRY);
				cartEntryObj.addProperty(productCodeProp);
				cartEntryObj.addProperty(quantityProp);
				request.addProperty(ATTR_ENTRY, cartEntryObj);
			}
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.debug = true;
			androidHttpTransport.setXmlVersionTag(XML_VERSION_TAG);
			try {
		        androidHttpTransport.call(SOAP_ACTION, envelope);
		        // The reply body is expected to be a primitive. Any other body type fails the cast
		        // and is reported through onLoadingFailed.
		        SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.bodyIn;
				
		        String cartURL = resultsRequestSOAP.toString();

				// The reply's text is handed over as the cart URL without further checks.
				listener.onLoadingComplete(cartURL);	
		      }
			  catch (Exception e) {
			    	// Failure passes null as data, matching the null passed at start.
			    	listener.onLoadingFailed(null, e.getMessage());
			    	e.printStackTrace();
			   }
		}
		

	}
}
