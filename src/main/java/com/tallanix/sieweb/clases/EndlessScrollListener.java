package com.tallanix.sieweb.clases;

import android.widget.AbsListView;

/**
 * Subclasses implement onLoadMore. It is called once per growth of the list, when the last visible
 * row reaches the last index minus visibleThreshold.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	
	private int visibleThreshold = 0;
	private int currentPage = 1;
	private int previousTotalItemCount = 0;
	private int startingPageIndex = 1;
	private boolean loading = true;
	
	public EndlessScrollListener() {
		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/*
	 * ES CAPAZ DE SABER SI EN LA LISTA ESTA LLEGANDO AL FINAL PARA PROVOCAR QUE  SE LLAMA EL SIGUIENTE ITEM o pagina
	 * */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		int lastInScreen = firstVisibleItem + visibleItemCount;
		int currentlastItemIndex = totalItemCount - 1;
		// The list got shorter, so paging restarts from startingPageIndex.
		if(currentlastItemIndex < previousTotalItemCount){
	    	this.currentPage = this.startingPageIndex;
	        this.previousTotalItemCount = 0;
	        this.loading = true;        
	     }	
		if(currentlastItemIndex > visibleItemCount){
		        if (loading) {
		        	// loading clears only after the list grows past the last recorded index, so
		        	// onLoadMore is not requested again until the previous load has added rows.
		        	if (currentlastItemIndex > previousTotalItemCount) {
			            loading = false;
			            previousTotalItemCount = currentlastItemIndex;
			            currentPage++;
			        }
		        }
			  
			    // With visibleThreshold 0, first 10, visible 10 and total 21, lastInScreen is 20
			    // and the last index is 20. That triggers onLoadMore with the current page and 20.
			    if (!loading && (lastInScreen >= (currentlastItemIndex - visibleThreshold)) && (currentlastItemIndex != 0)) {// evita que se active cuando el ultimo indice es 0
			            onLoadMore(currentPage, currentlastItemIndex);
			            loading = true;
		        }	   
		}
	}	
	
	public abstract void onLoadMore(int page, int currentlastItemIndex);
	/*
	 * page					corresponde al numero de la siguiente pagina
	 * currentlastItemIndex	corresponde al indice del ultimo item de la lista
	 * 
	 * */	

}
