/*
 * Turns model objects into JSON through the app-wide Gson instance, and finds, adds and removes
 * models in plain lists by id. Each subclass supplies getId, and every list helper matches items
 * by comparing those ids with equals.
 */
package ae.branorio.TheSira;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AppBaseModel {
	
	/**
	 * This is the key the list helpers compare. addToListById calls it on the model being added,
	 * so a null id there throws.
	 */
	abstract public String getId();
	
	public  String getJsonString() {
	    return getJsonObject().toString();
	}

	/**
	 * A null list gives null rather than an empty array, and an empty list gives an empty array.
	 */
	public static JSONArray getJSONArray(ArrayList<? extends AppBaseModel> _Appitems) {
		JSONArray jsonArray = new JSONArray();
		if (null == _Appitems)
			return null;
		for (int i = 0; i < _Appitems.size(); i++){
			jsonArray.put(_Appitems.get(i).getJsonObject());
		}
		return jsonArray;
	}
	
	public JSONObject getJsonObject() {
		 try {
		        // Goes through Gson's string form to get an org.json object. If TheSira.onCreate
		        // has not yet set the shared parser, or anything else fails, the catch returns an
		        // empty object.
		        return new JSONObject(TheSira.getSharedGsonParser().toJson(this));
		 }catch (Exception e){
			 return new JSONObject();
		 }
	}
	
	 public static boolean removeFromListById(ArrayList<? extends AppBaseModel> list, String id) {
		    if (list != null && !list.isEmpty() && id != null) {
		      for (AppBaseModel model : list) {
		        if (id.equals(model.getId())) {
		          // Returning straight after the remove keeps the for-each iterator from stepping
		          // over the changed list, which would throw ConcurrentModificationException. Only
		          // the first match is removed.
		          list.remove(model);
		          return true;
		        }
		      }
		    }

		    return false;
		  }
	 
	 /**
	  * Returns true only when an item with the same id is already present, and then nothing is
	  * added. After appending, or when either argument is null, it returns false.
	  */
	 public static boolean addToListById(ArrayList<AppBaseModel> list, final AppBaseModel model) {
		    if (list != null && model != null) {
		      for (AppBaseModel m : list) {
		        if (model.getId().equals(m.getId())) {
		          return true;
		        }
		      }
		      list.add(model);
		    }

		    return false;
		  }
	 public static AppBaseModel getById(
			    ArrayList<? extends AppBaseModel> list,
			    String id) {
			    // A null list, an empty list, a null id or no match all give null. The first match
			    // wins.
			    if (list != null && !list.isEmpty() && id != null) {
			      for (AppBaseModel model : list) {
			        if (id.equals(model.getId())) {
			          return model;
			        }
			      }
			    }

			    return null;
			  }
}
