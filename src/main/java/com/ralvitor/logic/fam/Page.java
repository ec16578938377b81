/*
 * Holds mutable paging state: a page size defaulting to 12, a start offset defaulting to 0, and a
 * more-pages flag starting true.
 */
package com.ralvitor.logic.fam;

public class Page {

    public int pageSize = 12;
    
    public int start = 0;
    
    public boolean hasNext = true;
    
    public Page(){
        
    }
    
    public Page(int pageSize){
        this.pageSize = pageSize;
    }
    
    public Page(int pageSize, int start){
        this.pageSize = pageSize;
        this.start = start;
    }
}
