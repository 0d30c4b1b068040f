/*
 * A serializable bundle of settings that travel with one API call or form screen. It carries the
 * input-widget action, card details, widget id, a message for submissions that do not wait, and
 * flags for navigation, cascaded search and showing a user-details form. It holds only getters and
 * setters; the behaviour lives in the code that reads them.
 */
package me.twig.twigme.helpers;

import java.io.Serializable;

import me.twig.twigme.models.CardModel;
import me.twig.twigme.providers.InputWidgetDataSource;

public class APIContext implements Serializable
{
	InputWidgetDataSource action;
	String submitFormAndDoNotWaitMessage;
	CardModel cardDetails;
	/**
	 * -1 until setWid is called, so readers can tell "no widget" from a real id.
	 */
	private int wid = -1;
	boolean onFormSubmitGetTwoScreenBack;
	/**
	 * Defaults to false, so the user-details form is hidden unless a caller asks for it.
	 */
	boolean showUserDetailsForm = false;
	boolean FormSearchCascadeSearch;
	boolean submitFormAndDoNotWait;
	
	public boolean isShowUserDetailsForm()
	{
		return showUserDetailsForm;
	}

	public void setShowUserDetailsForm(boolean showUserDetailsForm)
	{
		this.showUserDetailsForm = showUserDetailsForm;
	}
	
	public boolean isOnFormSubmitGetTwoScreenBack()
	{
		return onFormSubmitGetTwoScreenBack;
	}

	public void setOnFormSubmitGetTwoScreenBack(boolean onFormSubmitGetTwoScreenBack)
	{
		this.onFormSubmitGetTwoScreenBack = onFormSubmitGetTwoScreenBack;
	}

	public CardModel getCardDetails()
	{
		return cardDetails;
	}

	public void setCardDetails(CardModel cardDetails)
	{
		this.cardDetails = cardDetails;
	}

	public InputWidgetDataSource getAction()
	{
		return action;
	}

	public void setAction(InputWidgetDataSource action)
	{
		this.action = action;
	}

	public int getWid()
	{
		return wid;
	}

	public void setWid(int wid)
	{
		this.wid = wid;
	}

	public String getSubmitFormAndDoNotWaitMessage()
	{
		return submitFormAndDoNotWaitMessage;
	}

	public void setSubmitFormAndDoNotWaitMessage(String submitFormAndDoNotWaitMessage)
	{
		this.submitFormAndDoNotWaitMessage = submitFormAndDoNotWaitMessage;
	}

	public boolean isFormSearchCascadeSearch()
	{
		return FormSearchCascadeSearch;
	}

	public void setFormSearchCascadeSearch(boolean formSearchCascadeSearch)
	{
		FormSearchCascadeSearch = formSearchCascadeSearch;
	}	
	
	public boolean isSubmitFormAndDoNotWait()
	{
		return submitFormAndDoNotWait;
	}

	public void setSubmitFormAndDoNotWait(boolean submitFormAndDoNotWait)
	{
		this.submitFormAndDoNotWait = submitFormAndDoNotWait;
	}	
}
