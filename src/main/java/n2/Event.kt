package n2

class Event
