/*
 * Array-backed first-in, first-out queue: offer writes at rear, and peek and poll read at front.
 * When rear reaches the last slot, the live elements are compacted into a new, larger array.
 */
package com.sydanor.app.Utils;

/**
 * Array-backed FIFO queue that compacts and grows when the tail reaches the end.
 * @param <E>
 */
public class Queue<E> {

    private Object[] data = null;

    private int rear;
    private int front;

    public Queue(int dataSize){
        data = new Object[dataSize];
        rear = 0;
        front = 0;
    }

    public Queue(){
        this(10);
    }

    public void offer(E e){
        // The last slot is never filled. From front 3 and rear 9 in a 10-slot array, the six live
        // elements move to a 16-slot array with front 0 and rear 6.
        if(rear == data.length - 1){
            Object[] tm = new Object[rear - front + 10];
            System.arraycopy(data,front,tm,0,rear - front);
            rear = rear - front;
            front = 0;
            data = tm;
        }
        data[rear++] = e;
    }


    public E peek(){
        return (E) data[front];
    }

    public E poll(){
        Object temp = data[front];
        data[front] = null;
        // Once the queue is empty, front stops at rear and later polls return that unfilled slot.
        if(front < rear){
            front++;
        }
        return (E) temp;
    }
}
